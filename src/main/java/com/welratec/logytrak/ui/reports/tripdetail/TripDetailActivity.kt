/*
 * Shows the detail screen for one trip summary. It reads the summary and a time range from the
 * launching intent and fills the header card. It then asks the presenter for that summary's
 * individual trips, which come back through setTripDetailApiData into the list adapter. The
 * adapter is created and attached before the request starts, because the callback adds rows to it.
 */
package com.welratec.logytrak.ui.reports.tripdetail

import android.os.Bundle
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.TripDetailAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.TripDetailData
import com.welratec.logytrak.model.TripSummaryData
import com.welratec.logytrak.utility.Utility
import kotlinx.android.synthetic.main.activity_trip_detail.*

class TripDetailActivity : BaseActivity(), ITripDetailView {

    //Presenter
    private lateinit var presenter: TripDetailPresenter

    //Adapters
    private lateinit var adapter: TripDetailAdapter

    private lateinit var helper: PreferenceImpl

    private lateinit var data: TripSummaryData

    private var from = 0L
    private var to = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trip_detail)

        helper = DataManager(this).preference as PreferenceImpl

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.trip_detail)
        Utility.changeStatusBarColor(this, "#e623222c")

        // The toolbar's up arrow acts the same as the system back action.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        if (intent.extras != null) {

            data = intent.getSerializableExtra("TripSummaryData") as TripSummaryData
            // Both bounds default to 0 when the intent lacks these keys, and they are sent to the
            // presenter as given.
            from = intent.getLongExtra("fromTime", 0)
            to = intent.getLongExtra("toTime", 0)

        }


        // The card is filled from the intent data alone, so it shows before any network result
        // arrives.
        setTripDetailCardData(data)

        presenter = TripDetailPresenter(DataManager.getInstance(this), this)

        adapter = TripDetailAdapter()
        rvTripDetail.adapter = adapter

        // The summary's location ids and trip type are sent with the range, so the returned rows
        // belong to the summary shown in the card.
        presenter.getTripDetailData(
            from,
            to,
            data.startLocationId,
            data.endLocationId,
            data.tripType
        )
    }

    private fun setTripDetailCardData(data: TripSummaryData) {

        tvStartLocation.text = data.startLocation
        tvEndLocation.text = data.endLocation
        tvTotalTrip.text = data.noOfTrip.toString()


    }

    override fun setTripDetailApiData(list: ArrayList<TripDetailData>?) {

        // A null list leaves the adapter unchanged. Otherwise every row is added to what the
        // adapter already holds.
        list?.run {
            adapter.addAll(this)
        }

    }
}
