/*
 * Shows how many vehicles are in each status on the dashboard, and opens the vehicle status list
 * for a tapped status. Counts arrive through the @Subscribe method setDashboardData, which tallies
 * the list by vehicleStatusAt into eight counters and writes them into eight text views. onClick
 * later reads those text views back, not the counters, to decide whether the tapped status has any
 * vehicle. populateItem must run first, because it turns on event bus use, loads the preference
 * helper that onClick uses and attaches the click listeners.
 */
package com.welratec.logytrak.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.ui.vehiclestatus.VehicleStatusActivity
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class DashboardVehicleStatusFragment : BaseFragment(), View.OnClickListener {
    /**
     * Running tallies, one per status code. They hold only the result of the latest
     * setDashboardData call and are zeroed at its start.
     */
    private var atCustomerCnt = 0
    private var atPlantCnt = 0
    private var atYardCnt = 0
    private var backToPlantCnt = 0
    private var inTransitCnt = 0
    private var unDeployCnt = 0
    private var othersCnt = 0
    private var noDataCnt = 0
    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_dashboard_vehicle_status
    }

    /**
     * Assigned before the click listeners are attached below, so onClick always finds it
     * initialised.
     */
    private lateinit var helper : PreferenceImpl
    override fun populateItem(
        itemView: View,
        savedInstanceState: Bundle?
    ) {
        // Turns on event bus use for this fragment; setDashboardData below is the @Subscribe
        // handler that relies on it.
        useEventBus(true)
        helper= DataManager.getInstance(activity!!).preference as PreferenceImpl
        Utility.changeStatusBarColor((activity as BaseActivity?)!!, "#555467")

        view!!.findViewById<View>(R.id.viewAtCustomer).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewAtPlant).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewAtYard).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewBackToPlant).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewInTransit).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewUnDeploy).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewOthers).setOnClickListener(this)
        view!!.findViewById<View>(R.id.viewNoData).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Without a connection, no count is read and noInternetAvailable is called instead.
        if (NetworkMonitor(context!!).isConnected()) {
            // For a view id not listed below, this stays -1 and cnt stays 0, which falls through
            // to the no-vehicle toast.
            var vehicleStatusAt = -1
            var cnt = 0
            // Each tile sends the same status code that setDashboardData tallies into that tile's
            // text view. For example, viewInTransit sends 6 and reads tvInTransit.
            when (v.id) {
                R.id.viewAtCustomer -> {
                    vehicleStatusAt = 3
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvAtCustomer))
                }
                R.id.viewAtPlant -> {
                    vehicleStatusAt = 4
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvAtPlant))
                }
                R.id.viewAtYard -> {
                    vehicleStatusAt = 5
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvAtYard))
                }
                R.id.viewBackToPlant -> {
                    vehicleStatusAt = 7
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvBackToPlant))
                }
                R.id.viewInTransit -> {
                    vehicleStatusAt = 6
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvInTransit))
                }
                R.id.viewUnDeploy -> {
                    vehicleStatusAt = 0
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvUnDeploy))
                }
                R.id.viewOthers -> {
                    vehicleStatusAt = 1
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvOthers))
                }
                R.id.viewNoData -> {
                    vehicleStatusAt = 2
                    cnt = getVehicleCount(view!!.findViewById(R.id.tvNoData))
                }
            }
            if (cnt > 0) {
                // Clears the subAction preference before opening the list; getDashboardData sends
                // a subAction value on a first-time call.
                helper.setString("subAction","")
                startActivity(
                    Intent(
                        context,
                        VehicleStatusActivity::class.java
                    ).putExtra("vehicleStatusAt", vehicleStatusAt)
                )
            } else {
                makeToast(getString(R.string.no_vehicle_found))
            }
        } else {
            noInternetAvailable()
        }
    }

    private fun getVehicleCount(view: AppCompatTextView): Int {
        // Empty text counts as 0; otherwise the text must parse as an Int. For example, "12" gives
        // 12.
        return if (view.text == "") 0 else Integer.parseInt(view.text.toString())
    }

    @Subscribe
    fun setDashboardData(dashboardData: ArrayList<LiveTrackingData>?) {
        // Zeroing first means each call replaces the shown counts rather than adding to the
        // previous ones.
        resetCounter()
        // A null list leaves the text views unchanged, even though the counters have already been
        // zeroed.
        if (dashboardData != null) {
            // Items whose vehicleStatusAt is outside 0 to 7 are not counted anywhere. For example,
            // statuses [3, 3, 6, 9] give atCustomerCnt 2, inTransitCnt 1 and 0 for every other
            // counter.
            for (data in dashboardData) {
                if (data.vehicleStatusAt == 3) {
                    atCustomerCnt = atCustomerCnt + 1
                } else if (data.vehicleStatusAt == 4) {
                    atPlantCnt = atPlantCnt + 1
                } else if (data.vehicleStatusAt == 5) {
                    atYardCnt = atYardCnt + 1
                } else if (data.vehicleStatusAt == 7) {
                    backToPlantCnt = backToPlantCnt + 1
                } else if (data.vehicleStatusAt == 6) {
                    inTransitCnt = inTransitCnt + 1
                } else if (data.vehicleStatusAt == 0) {
                    unDeployCnt = unDeployCnt + 1
                } else if (data.vehicleStatusAt == 1) {
                    othersCnt = othersCnt + 1
                } else if (data.vehicleStatusAt == 2) {
                    noDataCnt = noDataCnt + 1
                }
            }

            // onClick later parses these texts back through getVehicleCount.
            view!!.findViewById<AppCompatTextView>(R.id.tvAtCustomer).text = "$atCustomerCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvAtPlant).text = "$atPlantCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvAtYard).text = "$atYardCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvBackToPlant).text = "$backToPlantCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvInTransit).text = "$inTransitCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvUnDeploy).text = "$unDeployCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvOthers).text = "$othersCnt"
            view!!.findViewById<AppCompatTextView>(R.id.tvNoData).text = "$noDataCnt"
        }
    }

    private fun resetCounter() {
        atCustomerCnt = 0
        atPlantCnt = 0
        atYardCnt = 0
        backToPlantCnt = 0
        inTransitCnt = 0
        unDeployCnt = 0
        othersCnt = 0
        noDataCnt = 0
    }
}
