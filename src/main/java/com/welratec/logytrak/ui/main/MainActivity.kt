/*
 * Hosts the main screen: a bottom navigation bar swaps the dashboard, live tracking and violation
 * fragments into mainContainer, while the reports and settings tabs instead toggle a blurred
 * overlay (reportLayout) that lists drawer entries in a grid. On creation it observes the stored
 * parking object rows and mirrors them into preferences as an id list and a JSON array, starting
 * ParkingService while rows exist and stopping it once they are gone. The handlers share
 * selectedTab, the isReportOpen and isSettingOpen flags, and the preference keys "subAction" and
 * "fromLogin". Closing the overlay calls selectPreviousTab, which reselects the last fragment tab
 * with the listener detached. Logout clears the parking rows on an io thread and hands over to
 * SettingPresenter.
 */
package com.welratec.logytrak.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.DrawerAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.base.BaseApplication
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.constant.Constant
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail
import com.welratec.logytrak.model.DrawerItem
import com.welratec.logytrak.ui.dashboard.DashboardFragment
import com.welratec.logytrak.ui.invoice.overview.InvoiceOverSummaryActivity
import com.welratec.logytrak.ui.livetracking.LiveTrackingFragment
import com.welratec.logytrak.ui.login.LoginActivity
import com.welratec.logytrak.ui.objectstatus.ObjectStatusActivity
import com.welratec.logytrak.ui.parkingMode.ParkingService
import com.welratec.logytrak.ui.reports.transportersummary.TransporterSummaryActivity
import com.welratec.logytrak.ui.reports.tripsummary.TripSummaryActivity
import com.welratec.logytrak.ui.reports.violationSummary.ViolationTabFragment
import com.welratec.logytrak.ui.setting.ISettingView
import com.welratec.logytrak.ui.setting.SettingActivity
import com.welratec.logytrak.ui.setting.SettingPresenter
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.Utility

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.Callable

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener, BaseRecyclerAdapter.RecyclerClick<DrawerItem>, ISettingView,
    BottomNavigationView.OnNavigationItemReselectedListener {

    /**
     * Title string of the last fragment tab shown; selectPreviousTab matches it against the same
     * string resources to pick the menu id.
     */
    private var selectedTab: String = ""
    /**
     * Tells whether the overlay currently shows the report list; a selection of the reports tab
     * while true hides the overlay instead of showing it.
     */
    private var isReportOpen: Boolean = false
    private var isSettingOpen: Boolean = false
    private lateinit var adapter: DrawerAdapter
    private lateinit var helper: PreferenceImpl
    /**
     * Set by the first back press and cleared by a delayed runnable after 2000 ms.
     */
    private var isDoubleTap: Boolean = false
    companion object{
        /**
         * Points at the most recently created MainActivity; it is assigned in onCreate, so it must
         * not be read before one has been created.
         */
        lateinit var mainActivityInstance: Activity
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainActivityInstance = this
        // helper is assigned before the navigation listeners are registered and the selection is
        // set, because onNavigationItemSelected reads and writes preferences through it.
        helper = DataManager.getInstance(this).preference as PreferenceImpl
        tvUser.text = helper.getString("userName")
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        bottomNavigationView.setOnNavigationItemReselectedListener(this)
        bottomNavigationView.selectedItemId = R.id.navigation_dashboard
        ivTabDashBoard.setOnClickListener(this)
        // The dashboard fragment is added only when Utility.checkScreenRights allows it; otherwise
        // mainContainer stays empty until another tab is chosen.
        if (Utility.checkScreenRights(this, "2551")) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, DashboardFragment(), getString(R.string.dashboard))
                .commit()
        }
        adapter = DrawerAdapter()
        // Drawer entries are laid out in two columns.
        rvDrawer.layoutManager = GridLayoutManager(this, 2)
        rvDrawer.adapter = adapter
        adapter.setOnItemClickListener(this)
        ivImage.setOnClickListener(this)
        BaseApplication.instance?.setUserTimeZone()

        // Starts observing the parking rows, bound to this activity's lifecycle.
        getAllParkingObjectData()

        // Shows the in-app review prompt once the stored review count reaches 10 or more.
        if (helper.getAppReviewCount() >= 10) {
            Utility.showInAppReviewDialog(this)
        }
    }

    override fun onPause() {
        super.onPause()
        Constant.setDashboardOnPause(true)
    }

    /**
     * Keeps preferences and ParkingService in step with the parking table on every emission.
     * Example: rows with objectId 5 and 7 give the id list ["5","7"] and a two-element array of
     * objects whose object_id, lat and lon are strings. Any non-empty emission sets the service
     * status and calls startService again. An empty or null list tears down only if the status was
     * true, so repeated empty emissions do nothing.
     */
    private fun getAllParkingObjectData() {
        val parkingObjectDetailDao = appDatabase.getParkingObjectDetailDao()
        parkingObjectDetailDao.getAllParkingObjectDetails().observe(this, object:Observer<List<ParkingObjectDetail>>{
            override fun onChanged(list: List<ParkingObjectDetail>?) {
                if (list != null && list.size > 0) {
                    val parkingObjectIdList = ArrayList<String>()
                    val jsonArray = JSONArray()
                    try {
                        for (data in list) {
                            parkingObjectIdList.add(data.objectId.toString())

                            val jsonObject = JSONObject()
                            jsonObject.put("object_id", data.objectId.toString())
                            jsonObject.put("lat", data.lat.toString())
                            jsonObject.put("lon", data.lon.toString())
                            jsonObject.put("imei_no", data.imeiNo)

                            jsonArray.put(jsonObject)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    helper.setParkingObjectId(parkingObjectIdList)
                    helper.setParkingObjectData(jsonArray.toString())
                    helper.setServiceStatus(true)
                    startService()
                } else {
                    if (helper.getServiceStatus()) {
                        helper.setParkingObjectId(arrayListOf())
                        helper.setParkingObjectData("")
                        stopService()
                        helper.setServiceStatus(false)
                    }
                }
            }
        })
    }

    private fun startService() {
        val serviceIntent = Intent(this, ParkingService::class.java)
            // From Android O, a service started with startForegroundService must call
            // startForeground promptly; older versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
        }
    }

    private fun stopService() {
        val serviceIntent = Intent(this, ParkingService::class.java)
        stopService(serviceIntent)
    }

    /**
     * Each selection first resets the dashboard icon, since only the dashboard branch sets it back
     * to selected. The first selection after "fromLogin" is true writes an empty "subAction" and
     * clears the flag; every later one writes "From Tree". onBackPressed sets "fromLogin" to true
     * again.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        ivTabDashBoard.setImageResource(R.drawable.ic_dashboard_unselected)
        if(helper.getBoolean("fromLogin")){
            helper.setString("subAction", "")
            helper.setBoolean("fromLogin", false)
        }else{
            helper.setString("subAction", "From Tree")
        }

        when (menuItem.itemId) {
            R.id.navigation_dashboard -> {
                // When access is denied, only a toast is shown, but the flags and selectedTab are
                // still updated as if the tab were opened.
                if (Utility.checkScreenRights(this, "2551")) {
                    reportLayout.visibility = View.GONE
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.mainContainer, DashboardFragment(), getString(R.string.dashboard))
                        .commit()
                }else{
                    makeToast(getString(R.string.you_dont_have_access_to_this_screen))
                }
                ivTabDashBoard.setImageResource(R.drawable.ic_dashboard_selected)
                isReportOpen = false
                isSettingOpen = false
                selectedTab = getString(R.string.dashboard)
            }
            R.id.navigation_live_tracking -> {
                if (Utility.checkScreenRights(this, "2480")) {
                    reportLayout.visibility = View.GONE
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.mainContainer, LiveTrackingFragment(), getString(R.string.live_tracking))
                        .commit()
                }else{
                    makeToast(getString(R.string.you_dont_have_access_to_this_screen))
                }
                isReportOpen = false
                isSettingOpen = false
                selectedTab = getString(R.string.live_tracking)
            }
            // This tab has no rights check and always replaces the fragment.
            R.id.navigation_notification -> {
                reportLayout.visibility = View.GONE
                supportFragmentManager.beginTransaction()
                    .replace(R.id.mainContainer, ViolationTabFragment(), getString(R.string.violation))
                    .commit()
                isReportOpen = false
                isSettingOpen = false
                selectedTab = getString(R.string.violation)
            }
            // A snapshot of mainContainer is blurred with radius 25 behind the overlay, and the
            // drawer is refilled from the report list values. selectedTab is left unchanged, so
            // closing the overlay returns to the last fragment tab.
            R.id.navigation_reports -> {
                tvTitle.text = getString(R.string.reports)
                if (!isReportOpen) {
                    ivReportBlur.setImageBitmap(
                        Utility.blurRenderScript(
                            this,
                            ImageHelper.getBitmapFromView(mainContainer, this),
                            25
                        )
                    )
                    isReportOpen = true
                    reportLayout.visibility = View.VISIBLE
                } else {
                    isReportOpen = false
                    reportLayout.visibility = View.GONE
                }
                adapter.clear()
                for ((_, value) in Utility.getReportList(this)) {
                    adapter.add(value)
                }
                isSettingOpen = false
            }
            // Same toggle as the reports branch, filled from the setting list, and it clears
            // isReportOpen so the two overlays do not both count as open.
            R.id.navigation_settings -> {
                tvTitle.text = getString(R.string.settings)
                if (!isSettingOpen) {
                    ivReportBlur.setImageBitmap(
                        Utility.blurRenderScript(
                            this,
                            ImageHelper.getBitmapFromView(mainContainer, this),
                            25
                        )
                    )
                    isSettingOpen = true
                    reportLayout.visibility = View.VISIBLE
                } else {
                    isSettingOpen = false
                    reportLayout.visibility = View.GONE
                }
                adapter.clear()
                for ((_, value) in Utility.getSettingList(this)) {
                    adapter.add(value)
                }
                isReportOpen = false
            }
        }
        // Returning true lets the bar mark the item as selected in every branch.
        return true
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.ivTabDashBoard ->{
                bottomNavigationView.selectedItemId = R.id.navigation_dashboard }
            // Tapping the image closes the overlay and restores the tab that was shown before it.
            R.id.ivImage ->{
                reportLayout.visibility = View.GONE
                selectPreviousTab()
            }
        }
    }

    /**
     * Report entries open their own activities, while setting entries open SettingActivity with a
     * screen index from 0 to 4 and a title under the key "settingScreeenName". Unmatched ids do
     * nothing, but "subAction" is still set afterwards.
     */
    override fun onItemClick(position: Int, item: DrawerItem) {
        when (item.drawerId) {
            "logout" ->
                layLogoutDialog.visibility = View.VISIBLE
            "alert" ->
                startActivity(Intent(this, SettingActivity::class.java).putExtra("settingScreenId", 1)
                    .putExtra("settingScreeenName", getString(R.string.alert_setting)))
            "map" ->
                startActivity(Intent(this, SettingActivity::class.java).putExtra("settingScreenId", 0)
                    .putExtra("settingScreeenName", getString(R.string.map_setting)))
            "aboutUs" ->
                startActivity(Intent(this, SettingActivity::class.java).putExtra("settingScreenId", 2)
                    .putExtra("settingScreeenName", getString(R.string.about_us)))
            "changePassword" ->
                startActivity(Intent(this, SettingActivity::class.java).putExtra("settingScreenId", 3)
                    .putExtra("settingScreeenName", getString(R.string.change_password)))
            "parking" ->
                startActivity(Intent(this, SettingActivity::class.java).putExtra("settingScreenId", 4)
                    .putExtra("settingScreeenName", getString(R.string.parking)))
            "invoiceOverview" ->
                startActivity(Intent(this, InvoiceOverSummaryActivity::class.java))
            "tripSummary" ->
                startActivity(Intent(this, TripSummaryActivity::class.java))
            "transporterSummary" ->
                startActivity(Intent(this, TransporterSummaryActivity::class.java))
            "objectStatus" ->
                startActivity(Intent(this, ObjectStatusActivity::class.java))
        }
        // Runs for every drawer entry, including logout, so the next screen reads "From Tree".
        helper.setString("subAction", "From Tree")
    }

    /**
     * Back first closes an open overlay; otherwise the first press arms isDoubleTap and only a
     * second press within the delay exits. "fromLogin" is set on every press, so the next tab
     * selection writes an empty "subAction".
     */
    override fun onBackPressed() {
        if (reportLayout.visibility == View.VISIBLE) {
            reportLayout.visibility = View.GONE
            selectPreviousTab()
        } else if (isDoubleTap) {
            super.onBackPressed()
        } else {
            // Require a second back press within two seconds to exit
            isDoubleTap = true
            makeToast(getString(R.string.back_again_exit))
            // Handler() binds to the calling thread's looper, here the main thread, so the reset
            // runs on the UI thread.
            Handler().postDelayed(object: Runnable {
                override fun run() {
                    isDoubleTap = false
                }
            },2000)
        }
        helper.setBoolean("fromLogin", true)
    }

    override fun openLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * The activity finishes only when the message comes with a logout.
     */
    override fun showMessage(msg: String, isLogout: Boolean) {
        makeToast(msg)
        if(isLogout) finish()
    }

    /**
     * The selection listener is detached while the item is set, so onNavigationItemSelected does
     * not run. Otherwise it would replace the fragment again or toggle the overlay, and it would
     * rewrite "subAction". The listener is attached again afterwards.
     */
    private fun selectPreviousTab(){
        isReportOpen = false
        isSettingOpen = false
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        // selectedTab is set only by the dashboard, live tracking and violation branches. If it is
        // still empty, no tab was chosen since the start, which selects the dashboard tab.
        val selectedItemId : Int = when(selectedTab){
            getString(R.string.live_tracking) -> R.id.navigation_live_tracking
            getString(R.string.violation) -> R.id.navigation_notification
            getString(R.string.dashboard) -> {
                // Only this case restores the dashboard icon, because the detached listener cannot
                // do it.
                ivTabDashBoard.setImageResource(R.drawable.ic_dashboard_selected)
                R.id.navigation_dashboard
            }
            getString(R.string.reports) -> R.id.navigation_reports
            getString(R.string.settings) -> R.id.navigation_settings
            else -> {
                R.id.navigation_dashboard
            }
        }
        bottomNavigationView.selectedItemId = selectedItemId
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    fun onLogoutNoClick(v: View) {
        layLogoutDialog.visibility = View.GONE
    }

    /**
     * The row deletion is fire-and-forget on the io scheduler, and logout proceeds without waiting
     * for it. Once it completes, the table observer sees an empty list and stops ParkingService if
     * it was running.
     */
    fun onLogoutOkClick(v: View) {
        if (v.id == R.id.btnLogoutOk) {
            Observable.fromCallable(object: Callable<Int> {
                override fun call(): Int {
                    return appDatabase.getParkingObjectDetailDao().deleteData()
                }
            }).subscribeOn(Schedulers.io()).subscribe()
            val dataManager = DataManager.getInstance(this) as DataManager
            SettingPresenter(dataManager, this).logout(this)
        }
    }

    /**
     * With a reselect listener registered, tapping the already selected item does not reach
     * onNavigationItemSelected, so reselecting a tab has no effect.
     */
    override fun onNavigationItemReselected(item: MenuItem) {

    }

}
