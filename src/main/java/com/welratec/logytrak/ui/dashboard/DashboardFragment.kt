/*
 * Shows the live dashboard screen and keeps its data current while the fragment is resumed. On
 * setup it creates a DashboardPresenter with itself as the view and puts a
 * DashboardVehicleStatusFragment into the dashboard container. Each resume starts an Rx interval
 * that asks the presenter for data, and setDashboardData shows the vehicle count and posts the
 * list on the default EventBus.
 */
package com.welratec.logytrak.ui.dashboard

import android.os.Bundle
import android.view.View
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.DashboardGraphData
import com.welratec.logytrak.model.LiveTrackingData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_dashboard.view.*
import org.greenrobot.eventbus.EventBus

class DashboardFragment : BaseFragment(), IDashboardView {
    private lateinit var presenter: DashboardPresenter
    private var mTimeDispose: Disposable? = null
    private var isFirstTimeDashboard = false

    override fun getContentLayoutResId() = R.layout.fragment_dashboard

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        presenter = DashboardPresenter(DataManager(requireContext()), this)
        requireActivity().supportFragmentManager.beginTransaction().replace(
            R.id.dashboardContainer,
            DashboardVehicleStatusFragment()
        ).commit()
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so the first request of each new timer is flagged as the
        // first one.
        isFirstTimeDashboard = true
        startDashboardTimer()
    }

    override fun onPause() {
        super.onPause()
        // The subscription is disposed here and replaced in onResume, so polling stops while the
        // screen is paused.
        mTimeDispose?.dispose()
    }

    // Polls the dashboard data every 30 seconds, starting immediately.
    private fun startDashboardTimer() {
        showLoading()
        mTimeDispose = Observable.interval(0, 30000, TimeUnit.MILLISECONDS).flatMap {
            // Only the first tick after startDashboardTimer sees true, because the flag is cleared
            // right after the call; every later tick passes false.
            presenter.getDashboardData(isFirstTimeDashboard)
            isFirstTimeDashboard = false
            Observable.just(it)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun setDashboardData(dashboardData: ArrayList<LiveTrackingData>?) {
        // For a null list, size is null and the label shows the text "null".
        view!!.tvTotalVehicle.text = dashboardData?.size.toString()
        EventBus.getDefault().post(dashboardData)
    }

    override fun setDashboardGraph(dashboardGraphData: ArrayList<DashboardGraphData>?) {

    }

}
