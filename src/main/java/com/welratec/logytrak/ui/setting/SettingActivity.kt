/*
 * Hosts a set of settings panels in one view flipper, with the panel and title taken from intent
 * extras: map type, alerts, about, change password, and a parking panel at index 4. Choices are
 * saved through SettingPresenter. The parking panel shows vehicles as clustered map markers and in
 * a bottom-sheet list. A 30-second Rx timer asks ParkingPresenter for all vehicles, and its
 * setAllVehicles callback refills the cluster manager and the adapter. Room LiveData observers
 * keep preferences in step with the parked objects, start or stop ParkingService, and gather
 * violating object ids for the list. setAllVehicles, the search listener and the list callbacks
 * rely on onMapReady having already set the map, cluster manager and adapter.
 */
package com.welratec.logytrak.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ParkingAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.constant.Constant
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.data.roomdatabase.ParkingObjectDetail
import com.welratec.logytrak.model.ParkingObjectData
import com.welratec.logytrak.ui.parkingMode.IParkingView
import com.welratec.logytrak.ui.parkingMode.ParkingPresenter
import com.welratec.logytrak.ui.parkingMode.ParkingService
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.AsteriskPasswordTransformationMethod
import com.welratec.logytrak.widget.ForegroundBackgroundListener
import com.welratec.logytrak.widget.MyClusterRenderParking
import com.welratec.logytrak.widget.MyRadioGroup

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_setting.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity serves as the view for both presenters, the click and check listener for its own
 * widgets, the map-ready callback, the cluster click listener and the callback for list items.
 */
class SettingActivity : BaseActivity(), ISettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MyRadioGroup.OnCheckedChangedListener, OnMapReadyCallback, IParkingView,
        ClusterManager.OnClusterItemClickListener<ParkingObjectData>,
        ClusterManager.OnClusterClickListener<ParkingObjectData>, ParkingAdapter.ClickIntegration {

    /**
     * Index of the view flipper child to show. Index 4 is the parking panel, which gets the timer,
     * the map padding and the bottom sheet.
     */
    private var screenId: Int = 0
    private var searchView: SearchView? = null
    /**
     * Subscription of the refresh timer. It is kept so that stopTimer and onDestroy can dispose of
     * it.
     */
    private var dspTimer: Disposable? = null
    /**
     * Last vehicle list received in setAllVehicles. It is handed to the adapter again whenever the
     * set of violating ids changes.
     */
    private var alData = ArrayList<ParkingObjectData>()
    private var screenName: String = ""
    /**
     * Ids of objects flagged as violating. The database observer adds an id only if it is absent,
     * but the intent-extra loop in changeViewFlipper adds ids without that check. The shown code
     * never removes an id.
     */
    private var alIds = ArrayList<Int>()
    private lateinit var presenter: SettingPresenter
    private lateinit var parkingPresenter: ParkingPresenter
    private lateinit var dataManager: DataManager
    private lateinit var helper: PreferenceImpl

    private lateinit var mGoogleMap: GoogleMap
    private lateinit var clusterManager: ClusterManager<ParkingObjectData>
    private lateinit var adapter: ParkingAdapter
    private lateinit var bsObjectList: BottomSheetBehavior<ConstraintLayout>
    /**
     * Stays null until onMapReady, so every zoom-based toggle checks it first.
     */
    private var render: MyClusterRenderParking? = null
    /**
     * Becomes true after the camera is fitted to the first non-empty vehicle list, so later
     * refreshes leave the user's camera alone.
     */
    private var isZoom = false
    /**
     * Half-sheet height in pixels, derived from the screen height in initObjectList.
     */
    private var screenHeight = 0.0
    private var toolbarHeight = 0
    /**
     * Current search query. It is passed to adapter.addData so that a refresh keeps the list
     * filtered.
     */
    private var searchingText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(toolbar)
        // Stores this activity in the companion, so it is reachable statically; the field holds
        // whichever instance was created last.
        settingActivityInstance = this
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        dataManager = DataManager.getInstance(this) as DataManager
        presenter = SettingPresenter(dataManager, this)
        parkingPresenter = ParkingPresenter(dataManager, this)
        helper = DataManager.getInstance(this).preference as PreferenceImpl
        lifecycle.addObserver(ForegroundBackgroundListener(this))
        // Without extras, screenId stays 0 and the first flipper child is shown. Because of the
        // string template, a missing name becomes the text "null" rather than a null value.
        if (intent.extras != null) {
            screenId = intent.getIntExtra("settingScreenId", 0)
            screenName = "${intent.getStringExtra("settingScreeenName")}"
        }
        // Clears subAction before going back, the same way onBackPressed does.
        toolbar.setNavigationOnClickListener {
            dataManager.preference.setString("subAction", "")
            super.onBackPressed()
        }
        // Listeners are attached before the saved defaults are applied. As a result, setting the
        // sound and vibrate switches below also passes through onCheckedChanged.
        setListeners()
        setAboutVersion()
        setDefaultMapType()
        setDefaultAlertNotification()
        initializeMap()
        // Must run after the extras are read. For panel 4 it loads the violation ids and starts
        // the refresh timer.
        changeViewFlipper(screenId, screenName)
        checkViolateStatus()
        getAllParkingObjectData()
        //password settings
        layOldPassword.typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        layNewPassword.typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        layRetypePassword.typeface = ResourcesCompat.getFont(this, R.font.raleway_semibold)
        // Passwords start masked, which matches the show/hide box starting unchecked.
        edtOldPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
        edtNewPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
        edtRetypePassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
        chkShowHidePassword.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
    }

    //initialize the map fragment and call the asynchronous task
    private fun initializeMap() {
        (supportFragmentManager.findFragmentById(R.id.map_parking) as SupportMapFragment).getMapAsync(this)
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the list adapter, the cluster manager and the map listeners are set up.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        adapter = ParkingAdapter(this, this)
        rvParking.layoutManager = LinearLayoutManager(this)
        rvParking.adapter = adapter
        // Traffic is shown unless the preference was explicitly saved as false.
        mGoogleMap.isTrafficEnabled = helper.getBoolean("isTrafficLayerON", true)
        Utility.setMapType(this, mGoogleMap)
        clusterManager = ClusterManager<ParkingObjectData>(this, googleMap)
        render = MyClusterRenderParking(this, googleMap, clusterManager)
        clusterManager.renderer = render
        // The cluster manager receives marker clicks and sends them to onClusterClick or
        // onClusterItemClick.
        googleMap.setOnMarkerClickListener(clusterManager)
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.uiSettings.isZoomControlsEnabled = false
        clusterManager.setOnClusterItemClickListener(this)
        clusterManager.setOnClusterClickListener(this)
        // This replaces the cluster manager as the idle listener, so the listener must call
        // cluster() itself. At zoom 15, which is above 14.6, setCluster(false) is passed; at zoom
        // 14, setCluster(true) is passed.
        mGoogleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                if (render != null) {
                    val zoom = googleMap.cameraPosition.zoom
                    if (zoom > 14.6) {
                        render?.setCluster(false)
                    } else {
                        render?.setCluster(true)
                    }
                }
                clusterManager.cluster()
            }
        })
        // The listener is never removed, so it runs on every layout pass and repeats the padding
        // and the bottom-sheet setup each time.
        includedToolbar.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                toolbarHeight = includedToolbar.height
                if (screenId != 4) {
                    // Pushes the non-map panels below the toolbar by its measured height.
                    rgbMyMap.setPadding(0, toolbarHeight, 0, 0)
                    laySettingAlert.setPadding(0, toolbarHeight, 0, 0)
                    laySettingAbout.setPadding(0, toolbarHeight, 0, 0)
                    laySettingChangePassword.setPadding(0, toolbarHeight, 0, 0)
                } else {
                    // The sheet must be set up first, because the map's bottom padding is read
                    // from its peek height.
                    initObjectList()
                    mGoogleMap.setPadding(0, toolbarHeight, 0, bsObjectList.peekHeight)
                }
            }
        })
    }

    /**
     * this method initialize the bottom sheet contains list of vehicles
     */
    private fun initObjectList() {
        try {
            bottom_sheet.let {
                bsObjectList = BottomSheetBehavior.from(it)
            }
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val height = dm.heightPixels
            // Set bottom sheet panel height
            screenHeight = height / 2.7
            bsObjectList.peekHeight = screenHeight.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //get all the List of parking objects and assign to the preferences also start service
    private fun getAllParkingObjectData() {
        // Runs on every change of the parked-object table while this activity is at least started.
        appDatabase.parkingObjectDetailDao.allParkingObjectDetails.observe(this, object : Observer<List<ParkingObjectDetail>> {
            override fun onChanged(details: List<ParkingObjectDetail>?) {
                // For a row with id 7, list becomes ["7"] and the JSON array gets one object with
                // object_id "7", lat, lon and imei_no. All numbers are stored as strings.
                if (details != null && details.size > 0) {
                    val list = ArrayList<String>()
                    val jsonArrayData = JSONArray()
                    try {
                        for (data: ParkingObjectDetail in details) {
                            list.add(data.objectId.toString())
                            val parkingObject = JSONObject()
                            parkingObject.put("object_id", data.objectId.toString())
                            parkingObject.put("lat", data.lat.toString())
                            parkingObject.put("lon", data.lon.toString())
                            parkingObject.put("imei_no", data.imeiNo)
                            jsonArrayData.put(parkingObject)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    helper.setParkingObjectId(list)
                    helper.setParkingObjectData(jsonArrayData.toString())
                    helper.setServiceStatus(true)
                    // Runs on every non-empty emission, not only the first one.
                    startService()
                } else {
                    // The cleanup runs only while the saved service status is true, so repeated
                    // empty emissions do nothing.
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

    //collects the ids of violating parked objects and refreshes the list.
    private fun checkViolateStatus() {
        // Collects only the ids of rows that the DAO returns as violating. An empty or null result
        // leaves the list and the adapter untouched.
        appDatabase.parkingObjectDetailDao.parkedObjectViolate.observe(this, object : Observer<List<ParkingObjectDetail>?> {
            override fun onChanged(details: List<ParkingObjectDetail>?) {
                if (details != null) {
                    if (details.size > 0) {
                        for (data: ParkingObjectDetail in details) {
                            if (!alIds.contains(data.objectId)) {
                                alIds.add(data.objectId)
                            }
                        }
                        // Before the map is ready there is no adapter yet; its first list takes
                        // these ids.
                        if (::adapter.isInitialized) adapter.addData(alData, alIds, searchingText)
                    }
                }
            }
        })
    }

    //start service
    private fun startService() {
        // From Android O on, a service has to be started with startForegroundService. It must then
        // call startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, ParkingService::class.java))
        } else {
            startService(Intent(this, ParkingService::class.java))
        }
    }

    //stop service
    private fun stopService() {
        stopService(Intent(this, ParkingService::class.java))
    }

    /**
     * in this method click listeners are set
     */
    private fun setListeners() {
        // rgbMyMap reports through onCheckedChange, while the switches and the password box report
        // through onCheckedChanged.
        switchNotification.setOnCheckedChangeListener(this)
        switchSound.setOnCheckedChangeListener(this)
        switchVibrate.setOnCheckedChangeListener(this)
        btnChangePassword.setOnClickListener(this)
        chkShowHidePassword.setOnCheckedChangeListener(this)
        rgbMyMap.setOnCheckedChangeListener(this)
    }

    /**
     * this method set about app(version)
     */
    private fun setAboutVersion() {
        // The result is the version string resource followed by a tab and 1.5.
        tvAbout.text = getString(R.string.version_string)
        tvAbout.append("\t1.5")
    }

    /**
     * this method set the default map type(Normal, Satellite, Hybrid, Terrain)
     */
    private fun setDefaultMapType() {
        // Any saved value that matches none of the four map types, including the default, selects
        // the normal map.
        when (dataManager.preference.getInt("mapType")) {
            GoogleMap.MAP_TYPE_NORMAL -> rbNormalMap.isChecked = true
            GoogleMap.MAP_TYPE_SATELLITE -> rbSatteliteMap.isChecked = true
            GoogleMap.MAP_TYPE_TERRAIN -> rbTerrainMap.isChecked = true
            GoogleMap.MAP_TYPE_HYBRID -> rbHybridMap.isChecked = true
            else -> rbNormalMap.isChecked = true
        }
    }

    /**
     * this method set the by default push notification,sound, vibration to be enable.
     */
    private fun setDefaultAlertNotification() {
        // The listener is detached so that restoring the saved state does not fire
        // onCheckedChanged. enableDisableSwitch is then called directly, which sets sound and
        // vibration to the notification setting, so their saved choices are read first and put back.
        switchNotification.setOnCheckedChangeListener(null)
        val status = dataManager.preference.getBoolean("isNotification", true)
        val sound = dataManager.preference.getBoolean("isSound", true)
        val vibration = dataManager.preference.getBoolean("isVibration", true)
        switchNotification.isChecked = status
        switchNotification.setOnCheckedChangeListener(this)
        enableDisableSwitch(status)
        // Example: status true and sound false. enableDisableSwitch first saves isSound as true;
        // setting the switch to false then fires onCheckedChanged, which saves false again. When
        // status is false, both switches stay off.
        switchSound.isChecked = status && sound
        switchVibrate.isChecked = status && vibration
    }

    /**
     * this method display the viewFlipper according to the position of drawer item
     * @param position is int position of drawer item.
     */
    private fun changeViewFlipper(position: Int, screenName: String) {
        supportActionBar?.title = screenName
        with(viewFlipper) {
            // Picks the panel by its child index.
            displayedChild = position
        }
        // The flag is reset and the timer stopped before panel 4 may turn them on again, so only
        // the parking panel leaves both active.
        Constant.PARKING_TAG = false
        stopTimer()
        if (position == 4) {
            if (intent.extras != null) {
                // Violation ids passed by the caller are added before the first refresh, so they
                // are already highlighted in the first list.
                val listIds = intent.getIntArrayExtra("violationObjectId")
                listIds?.let {
                    for (id: Int in it) {
                        alIds.add(id)
                    }
                }
            }
            Constant.PARKING_TAG = true
            showLoading()
            // Starts the repeating fetch whose results arrive in setAllVehicles.
            startTimer()
        }
    }

    //start the timer to refresh the list of all vehicles every 30 seconds.
    private fun startTimer() {
        try {
            // An initial delay of 0 means the first fetch happens at once, then again every 30000
            // ms. Ticks are produced on the io scheduler and handled on the main thread.
            Observable.interval(0, 30000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Long> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                            // The Disposable is kept here, because the subscription is otherwise
                            // unreachable.
                            dspTimer = d
                        }

                        override fun onNext(t: Long) {
                            parkingPresenter.getAllVehicles(helper.userId)
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //stop Timer
    private fun stopTimer() {
        // Disposes only a subscription that exists and is not yet disposed, so calling it
        // repeatedly or before any start does nothing.
        dspTimer?.let {
            if (dspTimer != null && !dspTimer!!.isDisposed) {
                dspTimer!!.dispose()
            }
        }
    }

    //when activity is destroyed then stop timer.
    override fun onDestroy() {
        super.onDestroy()
        // Ends the refresh so the presenter is not called after this activity is destroyed.
        dspTimer?.let {
            if (dspTimer != null && !dspTimer!!.isDisposed) {
                dspTimer!!.dispose()
            }
        }
    }

    /**
     * this method change the type of radio button when radio button is clicked.
     */
    override fun onCheckedChange(checkedId: Int) {
        // Maps each radio id to a GoogleMap type constant and saves it; an unknown id is ignored.
        when (checkedId) {
            R.id.rbNormalMap -> {
                rbNormalMap.isChecked = true
                presenter.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            }
            R.id.rbSatteliteMap -> {
                rbSatteliteMap.isChecked = true
                presenter.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            }
            R.id.rbTerrainMap -> {
                rbTerrainMap.isChecked = true
                presenter.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
            }
            R.id.rbHybridMap -> {
                rbHybridMap.isChecked = true
                presenter.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            }
        }
    }

    /**
     * this method shows the new/ old / retype password
     */
    private fun showPassword() {
        // With no transformation method, the fields show plain text.
        edtOldPassword.transformationMethod = null
        edtNewPassword.transformationMethod = null
        edtRetypePassword.transformationMethod = null
    }

    /**
     * this method hides the new/ old / retype password
     */
    private fun hidePassword() {
        edtOldPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
        edtNewPassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
        edtRetypePassword.transformationMethod = AsteriskPasswordTransformationMethod(this)
    }

    /**
     * this method handles the alert switches and the show/hide password check box.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            // Turning notifications off also turns off and disables sound and vibration.
            R.id.switchNotification -> enableDisableSwitch(isChecked)

            R.id.switchSound -> presenter.setAlertHelper("isSound", isChecked)

            R.id.switchVibrate -> presenter.setAlertHelper("isVibration", isChecked)

            R.id.chkShowHidePassword -> if (isChecked) showPassword() else hidePassword()

        }
    }

    /**
     * this method enable disable the sound, vibration, notification switch by default according to the status.
     */
    private fun enableDisableSwitch(isChecked: Boolean) {
        // Setting isChecked fires onCheckedChanged for these switches, and the explicit saves
        // below then store the same value again. Disabled switches cannot be turned on while
        // notifications are off.
        switchSound.isChecked = isChecked
        switchVibrate.isChecked = isChecked
        switchSound.isEnabled = isChecked
        switchVibrate.isEnabled = isChecked
        presenter.setAlertHelper("isSound", isChecked)
        presenter.setAlertHelper("isVibration", isChecked)
        presenter.setAlertHelper("isNotification", isChecked)
    }

    /**
     * this method validate and call the api for change the password.
     */
    private fun changePassword() {
        // The checks run in order and only the first failure shows a toast. The match check
        // compares untrimmed text, so "abc " against "abc" is reported as a mismatch, even though
        // trimmed values are sent.
        if (edtOldPassword.text.toString().trim().isEmpty()) {
            makeToast(getString(R.string.enter_old_password))
        } else if (edtNewPassword.text.toString().trim().isEmpty()) {
            makeToast(getString(R.string.enter_new_password))
        } else if (edtRetypePassword.text.toString().trim().isEmpty()) {
            makeToast(getString(R.string.enter_confirm_password))
        } else if (edtNewPassword.text.toString() != edtRetypePassword.text.toString()) {
            makeToast(getString(R.string.new_password_not_match_with_confirm_password))
        } else {
            presenter.changePassword(this,
                    edtOldPassword.text.toString().trim(), edtNewPassword.text.toString().trim())
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnChangePassword -> changePassword()
        }
    }

    /**
     * this method displays the message in toast.
     * @param msg is String message
     * @param isLogout is boolean value for if we want to close this screen.
     */
    override fun showMessage(msg: String, isLogout: Boolean) {
        makeToast(msg)
        // When isLogout is true, the toast is shown and this screen is closed.
        if (isLogout) finish()
    }

    override fun openLoginActivity() {

    }


    /**
     * this implementation is used for the search method. this is triggered whenever query is changed in search view.
     */
    private inner class MySearchChangeListener : SearchView.OnQueryTextListener {

        /**
         * On submit, the query is stored and filtered the same way as when it changes, and focus
         * also leaves the search view.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            searchingText = query
            adapter.getFilter().filter(query)
            searchView?.clearFocus()
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Storing the query lets the next setAllVehicles or violation update apply the same
            // filter.
            searchingText = newText
            adapter.getFilter().filter(newText)
            return true
        }

    }

    /**
     * The lint warning about a static Activity reference is suppressed for this companion.
     */
    @SuppressLint("StaticFieldLeak")
    companion object {
        lateinit var settingActivityInstance: Activity
    }

    //displays all the vehicles on the map
    override fun setAllVehicles(alVehicles: ArrayList<ParkingObjectData>?) {
        // All cluster items are cleared first. A null list therefore leaves the map without
        // markers, while alData and the adapter keep their earlier contents.
        val builder = LatLngBounds.Builder()
        clusterManager.clearItems()
        if (alVehicles != null) {
            alData = alVehicles
            for (data: ParkingObjectData in alVehicles) {
                builder.include(data.position)
                clusterManager.addItem(data)
            }
            adapter.addData(alData, alIds, searchingText)
        }
        // Applies the same 14.6 zoom rule as the idle listener, so a refresh matches the current
        // zoom.
        if (render != null) {
            val zoom = mGoogleMap.cameraPosition.zoom
            if (zoom > 14.6) {
                render!!.setCluster(false)
            } else {
                render!!.setCluster(true)
            }
        }
        clusterManager.cluster()
        // Only the first non-empty list fits the camera to all positions, with 100 px padding.
        if (alVehicles != null && !isZoom && alVehicles.size > 0) {
            isZoom = true
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
        }
    }

    //on click of a list item zoom to that item and collapse the list
    override fun onItemClick(position: Int, item: ParkingObjectData) {
        // Zoom 15.6 is above 14.6, so the next camera idle passes setCluster(false).
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(item.position, 15.6f))
        bsObjectList.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Builds a database row from the list item. Checking the switch inserts the row and unchecking
     * deletes it, on the io scheduler. The Room LiveData observers in getAllParkingObjectData and
     * checkViolateStatus then pick up the change.
     */
    override fun onSwitchCheckChanged(position: Int, data: ParkingObjectData, isChecked: Boolean) {
        val parkingObjectDetail = ParkingObjectDetail()
        parkingObjectDetail.objectId = data.objectId
        parkingObjectDetail.objectName = data.objectNumber
        parkingObjectDetail.parkingStatus = isChecked
        parkingObjectDetail.lat = data.lat
        parkingObjectDetail.lon = data.lon
        parkingObjectDetail.imeiNo = data.imeiNo
        if (isChecked) {
            //check parking status and update database.
            Observable.fromCallable { appDatabase.parkingObjectDetailDao.insertParkingObjectDetail(parkingObjectDetail) }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        } else {
            //delete task from database
            Observable.fromCallable { appDatabase.parkingObjectDetailDao.deleteParkingObjectDetail(parkingObjectDetail) }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
    }

    //add search menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        // The cast assumes the menu item's action view is an AppCompat SearchView.
        searchView = menu?.findItem(R.id.menu_search)?.actionView as SearchView
        searchView?.setOnQueryTextListener(MySearchChangeListener())
        return super.onCreateOptionsMenu(menu)
    }

    //zoom to the bounds of all items in the clicked cluster
    override fun onClusterClick(cluster: Cluster<ParkingObjectData>?): Boolean {
        // Fits the camera to every item in the cluster with 100 px padding. Returning true marks
        // the click as handled.
        val builder = LatLngBounds.Builder()
        for (item in cluster?.items!!) {
            builder.include(item.position)
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
        return true
    }

    override fun onClusterItemClick(item: ParkingObjectData?): Boolean {
        // Returning true marks the click as handled, so the map's default marker-click behaviour
        // does not run.
        return true
    }

    //on back press set null in sub action.
    override fun onBackPressed() {
        super.onBackPressed()
        // Clears subAction after the activity has gone back.
        dataManager.preference.setString("subAction", "")
    }

}
