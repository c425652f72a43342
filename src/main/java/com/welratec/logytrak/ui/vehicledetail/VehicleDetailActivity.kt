/*
 * Shows one vehicle's live position on a Google map, with a bottom sheet of trip details, map-type
 * and traffic settings, an overspeed threshold and a share-location dialog. onCreate reads the
 * vehicle from the intent and wires the listeners. Each onResume restores the saved map settings
 * and starts a 30-second polling timer that asks the presenter for tooltip data, and onPause stops
 * it. Each setApiData call moves the current angle, position and speed into the previous slots,
 * draws a track segment between the two positions, moves and rotates the marker, and fills the
 * detail texts. Map type and traffic are kept in preferences under "mapType" and
 * "isTrafficLayerON", so the choices survive between screens.
 */
package com.welratec.logytrak.ui.vehicledetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.maps.android.SphericalUtil
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.ToolTipPortAdapter
import com.welratec.logytrak.adapter.ToolTipVehicleTimeLineAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.GeoFenceData
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.model.ToolTipDataItem
import com.welratec.logytrak.model.UserConfigurationData
import com.welratec.logytrak.ui.playback.PlaybackActivity
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.MyRadioGroup
import com.welratec.logytrak.widget.ShareLocationValidityArrayAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_vehicle_detail.*
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The activity is its own map-ready callback, presenter view, click listener, radio-group listener
 * and checkbox listener; the shared listener methods tell their sources apart by view id.
 */
class VehicleDetailActivity : BaseActivity(), OnMapReadyCallback, IVehicleDetailView, View.OnClickListener, MyRadioGroup.OnCheckedChangedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Null until onMapReady runs, and it stays null when Play services are missing; every map call
     * goes through ?., so updates that arrive earlier still fill the texts but draw nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    /**
     * Vehicle passed in the "liveTrackingData" extra; supplies the id used for polling, the title,
     * the marker icon inputs and the values passed to the playback and share screens.
     */
    private lateinit var mLiveTrackingData: LiveTrackingData
    private lateinit var presenter: VehicleDetailPresenter
    private lateinit var adapter: ToolTipVehicleTimeLineAdapter
    private lateinit var portAdapter: ToolTipPortAdapter
    /**
     * Created in onMapReady, so the bottom sheet cannot be toggled before the map is ready.
     */
    private var mBottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    private var bottomSheetPeekHeight = 0
    /**
     * Angle, position and speed come in current/previous pairs; setApiData moves current into
     * previous before reading the new item, so previous always holds the value from the last
     * update.
     */
    private var mCurrentVehicleAngle: Float = 0F
    private var mPreviousVehicleAngle: Float = 0F
    /**
     * Seeded from the intent position in onCreate, so the first polled update draws its segment
     * from that starting point.
     */
    private lateinit var mCurrentVehicleLatLng: LatLng
    private lateinit var mPreviousVehicleLatLng: LatLng
    private var mCurrentVehicleSpeed: Int = 0
    private var mPreviousVehicleSpeed: Int = 0
    /**
     * Created on the first update that has a map, then only moved and re-styled.
     */
    private var marker: Marker? = null
    private lateinit var helper: PreferenceImpl
    /**
     * Tracks whether the address panel is open; flipped by btnAddressExpand.
     */
    private var isExpand = false
    /**
     * Spinner choices for share-location validity; the selected index is mapped back into this
     * array when the share request is sent.
     */
    private lateinit var validityArray: Array<String>
    /**
     * Geofence shapes drawn on the map, kept so their visibility can be changed later.
     */
    private val alGeoCircle = ArrayList<Circle>()
    private val alGeoPolyLine = ArrayList<Polyline>()
    private val alGeoPolyGon = ArrayList<Polygon>()

    /**
     * Assigned in onResume and disposed in onPause; the lifecycle runs onResume before onPause, so
     * the lateinit is set by the time it is disposed.
     */
    private lateinit var mTimerDispose: Disposable
    /**
     * Starting visibility for each geofence shape drawn; overwritten from the "isGeofenceOn"
     * preference before drawing.
     */
    private var isGeofenceOn = true
    private var isFirstTimeVehicleDetail = false
    /**
     * Makes the loading indicator appear only on the first share-location tap after each resume;
     * onPause sets it back to true.
     */
    private var showLoadingForGetLocationConfiguration = true

    /**
     * Becomes true once the map-loaded zoom animation finishes or is cancelled, so that extra zoom
     * runs at most once per activity instance.
     */
    var isZoom: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)

        // Cast to PreferenceImpl so its own getters, such as getIMEI and getParkingObjectId, can
        // be called.
        helper = DataManager.getInstance(this).preference as PreferenceImpl

        clusterGroup.visibility = View.GONE

        if (intent != null) {
            mLiveTrackingData =
                intent.getSerializableExtra("liveTrackingData") as LiveTrackingData
            // Opened from the vehicle-status screen, the timeline button is hidden; in every other
            // case it is shown.
            if (intent.getBooleanExtra("fromVehicleStatus", false)) {
                btnTimeline.visibility = View.GONE
            } else {
                btnTimeline.visibility = View.VISIBLE
            }
            mCurrentVehicleLatLng = mLiveTrackingData.position
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = mLiveTrackingData.vehicleNumber

        // Without Play services the map is never requested, so mGoogleMap stays null.
        if (Utility.isGooglePlayServiceInstalled(this@VehicleDetailActivity)) {
            initializeMap()
        }

        // The presenter receives this activity as its view, which is how it can reach the
        // overridden view methods below.
        presenter = VehicleDetailPresenter(DataManager.getInstance(this), this)

        adapter = ToolTipVehicleTimeLineAdapter(this)

        portAdapter = ToolTipPortAdapter(this)

        rvVehicleTimeline.layoutManager = LinearLayoutManager(this)
        rvVehicleTimeline.adapter = adapter

        // Port info scrolls horizontally, while the timeline above it scrolls vertically.
        rvTooltipPort.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvTooltipPort.adapter = portAdapter


        // Loaded once; the spinner adapter is rebuilt from it on every share tap.
        validityArray = resources.getStringArray(R.array.shareLocationValidity)

        btnAddressExpand.setOnClickListener(this@VehicleDetailActivity)
        btnExpand.setOnClickListener(this@VehicleDetailActivity)
        btnCollapse.setOnClickListener(this@VehicleDetailActivity)
        layMapSettings.setOnCheckedChangeListener(this@VehicleDetailActivity)
        chkTraffic.setOnCheckedChangeListener(this@VehicleDetailActivity)

        // The toolbar up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Tapping the backdrop view closes the map-settings panel.
        viewMapSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                layMapSetting.visibility = View.GONE
            }
        })

        // Returning false leaves the event unconsumed, so the editor's default Done handling still
        // runs after the panel is hidden.
        etOverSpeed.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    layOverSpeed.visibility = View.GONE
                    Utility.hideKeyboard(this@VehicleDetailActivity, etOverSpeed)
                }
                return false
            }
        })

        etEmail.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utility.hideKeyboard(this@VehicleDetailActivity, etMobile)
                }
                return false
            }
        })
        etMobile.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utility.hideKeyboard(this@VehicleDetailActivity, etMobile)
                }
                return false
            }
        })
        // The same font is applied to the traffic checkbox and to all four map-type radio buttons.
        chkTraffic.typeface = ResourcesCompat.getFont(this@VehicleDetailActivity, R.font.raleway_medium)
        rbtnNormal.typeface = ResourcesCompat.getFont(this@VehicleDetailActivity, R.font.raleway_medium)
        rbtnHybrid.typeface = ResourcesCompat.getFont(this@VehicleDetailActivity, R.font.raleway_medium)
        rbtnSatellite.typeface = ResourcesCompat.getFont(this@VehicleDetailActivity, R.font.raleway_medium)
        rbtnTerrain.typeface = ResourcesCompat.getFont(this@VehicleDetailActivity, R.font.raleway_medium)
    }

    /**
     * The traffic checkbox is restored here only when the map already exists; otherwise onMapReady
     * restores it. The radio group is cleared and then re-checked from the saved map type.
     */
    override fun onResume() {
        super.onResume()
        if (mGoogleMap != null) {
            chkTraffic.isChecked = helper.getBoolean("isTrafficLayerON", true)
        }
        layMapSettings.unCheckAll()
        selectMapSettingType()
        Utility.setMapType(this@VehicleDetailActivity, mGoogleMap)
        isFirstTimeVehicleDetail = false
        // A new timer starts on every resume. Its first tick fires at once, so data is refreshed
        // as soon as the screen returns.
        startLiveTrackingTimer()
    }

    /**
     * Reads the fence list as JSON from the "geofenceData" preference; Gson returns null for a
     * null string, in which case nothing is drawn. The points of each fence are gathered in order
     * and handed to drawGeoFence.
     */
    private fun setGeofenceData() {
        val dataListType = object : TypeToken<ArrayList<GeoFenceData>>() {}.type
        val gson = Gson()
        val geoData: ArrayList<GeoFenceData>? = gson.fromJson(helper.getString("geofenceData"), dataListType)
        // Read before drawing because drawGeoFence uses this flag for each shape's visibility.
        isGeofenceOn = helper.getBoolean("isGeofenceOn")

        alGeoCircle.clear()
        alGeoPolyLine.clear()
        alGeoPolyGon.clear()

        if (geoData != null) {
            for (geoFence in geoData) {
                val alLatLng = ArrayList<LatLng>()
                for (geoLocation in geoFence.geoFenceLocation) {
                    alLatLng.add(geoLocation.position)
                }
                drawGeoFence(geoFence, alLatLng)
            }
        }
    }

    /**
     * Stops polling while the screen is not visible, and re-arms the loading indicator for the
     * next share tap.
     */
    override fun onPause() {
        super.onPause()
        showLoadingForGetLocationConfiguration = true
        mTimerDispose.dispose()
    }

    /**
     * interval(0, 30000 ms) ticks immediately and then every 30 seconds on a background scheduler,
     * so getToolTipVehicleData is called off the main thread. The tick value passes through
     * unchanged.
     */
    private fun startLiveTrackingTimer() {
        mTimerDispose = Observable.interval(0, 30000, TimeUnit.MILLISECONDS)
                .flatMap {
                    presenter.getToolTipVehicleData(mLiveTrackingData.vehicleId)
                    isFirstTimeVehicleDetail = false
                    Observable.just(it)
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun initializeMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment
        mapFragment.getMapAsync(this@VehicleDetailActivity)
    }

    /**
     * Sets up the traffic layer, the map type, the bottom sheet and the scale bar, because all of
     * them depend on the map or on the sheet created here.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        chkTraffic.isChecked = helper.getBoolean("isTrafficLayerON", true)
        mGoogleMap?.isTrafficEnabled = chkTraffic.isChecked
        Utility.setMapType(this@VehicleDetailActivity, mGoogleMap)
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetTooltip)
        mBottomSheetBehavior?.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The tooltip arrow points up while the sheet is collapsed and down while it is
                // expanded.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ivTooltipArrow.rotation = 0f
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    ivTooltipArrow.rotation = 180f
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        // The peek height is recomputed on every global layout, so it follows changes in the
        // address panel's height.
        val observer = panelVehicleAddress.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // For example, an address panel 120 px tall plus a 24 px arrow gives a peek height
                // of 144 px.
                bottomSheetPeekHeight = panelVehicleAddress.height+tooltipArrow.height
                mBottomSheetBehavior?.peekHeight = bottomSheetPeekHeight
            }
        })
        mGoogleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                // The scale bar needs both zoom and latitude, because ground distance per pixel
                // changes with latitude.
                mapScaleView.update(mGoogleMap?.cameraPosition?.zoom!!, mGoogleMap?.cameraPosition?.target!!.latitude)

            }

        })
    }

    private fun selectMapSettingType() {
        // The map types must match the ones written in onCheckedChange. A missing preference
        // falls back to the normal map.
        when (helper.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL)) {
            GoogleMap.MAP_TYPE_NORMAL -> rbtnNormal.isChecked = true
            GoogleMap.MAP_TYPE_SATELLITE -> rbtnSatellite.isChecked = true
            GoogleMap.MAP_TYPE_TERRAIN -> rbtnTerrain.isChecked = true
            GoogleMap.MAP_TYPE_HYBRID -> rbtnHybrid.isChecked = true
        }
    }

    /**
     * A null item is ignored. Otherwise previous and current values are shifted, a segment is
     * drawn and the marker and all detail texts are refreshed.
     */
    override fun setApiData(toolTipDataItem: ToolTipDataItem?) {
        if (toolTipDataItem != null) {
            mPreviousVehicleAngle = mCurrentVehicleAngle
            mCurrentVehicleAngle = toolTipDataItem.angel

            mPreviousVehicleLatLng = mCurrentVehicleLatLng
            mCurrentVehicleLatLng = toolTipDataItem.position

            mPreviousVehicleSpeed = mCurrentVehicleSpeed
            mCurrentVehicleSpeed = toolTipDataItem.speed

            tvTripStatus.text = Utility.setTripStatus(this@VehicleDetailActivity, toolTipDataItem.tripStatus)

            // Trip status 0 hides the timeline controls; any other status leaves their visibility
            // as it was.
            if (toolTipDataItem.tripStatus == 0) {
                btnExpand.visibility = View.GONE
                btnCollapse.visibility = View.GONE
                rvVehicleTimeline.visibility = View.GONE
            }

            // An empty threshold field means no overspeed. Otherwise the threshold is compared
            // with the previous speed, which is the speed at the segment's start point: with a
            // threshold of 60, a previous speed of 72 draws red and 50 draws blue.
            val isOverSpeed = if (etOverSpeed.text.isNullOrEmpty()) {
                false
            } else {
                etOverSpeed.text.toString().toInt() <= mPreviousVehicleSpeed
            }

            // A new 5 px segment is added on each update and earlier ones are not removed, so the
            // drawn track grows for as long as the activity lives.
            mGoogleMap?.addPolyline(PolylineOptions()
                .width(5f).add(mPreviousVehicleLatLng, mCurrentVehicleLatLng)
                .color(if (isOverSpeed) ContextCompat.getColor(this@VehicleDetailActivity, android.R.color.holo_red_dark) else Color.BLUE)
            )
            if (marker == null) {
                marker = mGoogleMap?.addMarker(MarkerOptions().position(mCurrentVehicleLatLng))
            } else {
                marker!!.position = mCurrentVehicleLatLng
            }
            // The icon comes from the vehicle type and status in the intent data, not from the
            // polled status.
            marker?.setIcon(BitmapDescriptorFactory.fromResource(ImageHelper.getMapVehicleImage(this,
                mLiveTrackingData.vehicleType,
                Utility.getVehicleStatus(mLiveTrackingData.vehicleStatus))))

            // Anchoring at the centre makes the rotation pivot about the middle of the icon.
            marker?.setAnchor(0.5f, 0.5f)
            marker?.rotation = getVehicleAngle()
            // Every update recentres the camera on the vehicle at zoom 15.6.
            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(this.mCurrentVehicleLatLng, 15.6f)
            )
            // The map-loaded callback is replaced on every update. Its zoom runs only while isZoom
            // is false, and both onFinish and onCancel set the flag, so a cancelled zoom is not
            // retried.
            mGoogleMap?.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                override fun onMapLoaded() {
                    if (!isZoom) {
                        mGoogleMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(mCurrentVehicleLatLng, 15.6f),
                            object : GoogleMap.CancelableCallback {
                                override fun onFinish() {
                                    isZoom = true
                                }

                                override fun onCancel() {
                                    isZoom = true
                                }
                            })
                    }
                }

            })
            tvVehicleStatus.text = Utility.getVehicleStatusAt(this@VehicleDetailActivity, toolTipDataItem.vehicleStatusAt)
            // The date pattern is "dd MMM yyyy" followed by the user's time pattern, built from
            // the "timeFormat" preference.
            tvDataReceiveTime.text = DateUtility.getFormatDate("dd MMM yyyy ${Utility.getUserTimeFormat(
                helper.getString("timeFormat"))}", toolTipDataItem.dataReceivedTime)
            tvVehicleAddress.text = toolTipDataItem.locationAddress
            // A plain substring test of the vehicle id against the stored parking id string.
            if (helper.getParkingObjectId().contains(toolTipDataItem.vehicleId.toString()))
                tvParked.visibility = View.VISIBLE
            else
                tvParked.visibility = View.GONE
            tvEstTime.text =
                DateUtility.getFormatDate("dd MMM yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}", toolTipDataItem.estArrivalTime)
            tvDelayTime.text = toolTipDataItem.delay

            tvInvoiceNumber.text = toolTipDataItem.invoiceNumber
            tvDriveName.text = toolTipDataItem.driverName
            tvDriverContactNumber.text = toolTipDataItem.driverContactNumber.toString()

            tvDistance.text = "${toolTipDataItem.lastRunningDistance} ${toolTipDataItem.distanceUnit}"
            tvRunningLabel.text = "${Utility.getVehicleStatus(toolTipDataItem.vehicleStatus)} Since"
            tvRunning.text = "${toolTipDataItem.lastRunningDuration} ${getString(R.string.hr)}"

            adapter.addAll(toolTipDataItem.tooltipTimeline)

            rvTooltipPort.visibility = View.VISIBLE
            portAdapter.addAll(toolTipDataItem.portInfo)

            // A null address is shown as " - ".
            tvCustomerAddress.text = toolTipDataItem.customerAddress ?: " - "

            tvStartAddress.text = toolTipDataItem.sourceAddress ?: " - "

            tvEndAddress.text = toolTipDataItem.destinationAddress ?: " - "


        }
    }

    /**
     * Uses the reported angle when it is non-zero and no greater than 360. A reported 0 or a value
     * above 360 gives the compass heading from the previous to the current position instead: a
     * reported 0 with the vehicle moving due east gives 90. If the position did not change, the
     * last returned angle is kept. mPreviousVehicleAngle holds the result, so it is overwritten
     * here.
     */
    private fun getVehicleAngle(): Float {
        if (mCurrentVehicleAngle == 0F || mCurrentVehicleAngle > 360) {
            if (mPreviousVehicleLatLng != mCurrentVehicleLatLng) {
                mPreviousVehicleAngle = SphericalUtil.computeHeading(mPreviousVehicleLatLng, mCurrentVehicleLatLng).toFloat()
            }
        } else {
            mPreviousVehicleAngle = mCurrentVehicleAngle
        }
        return mPreviousVehicleAngle
    }

    /**
     * When neither email nor mobile is configured, the system share sheet opens with plain text
     * and the dialog is skipped. Otherwise the dialog shows only the fields that are not
     * explicitly false, so a null flag counts as configured.
     */
    override fun setUserConfiguration(userConfiguration: UserConfigurationData?) {
        if (userConfiguration != null) {
            if (userConfiguration.isEmailConfigure == false && userConfiguration.isMobileConfigure == false) {
                var body: String = "${getString(R.string.vehicle_number)} : ${mLiveTrackingData.vehicleNumber}\n"
                body += "${getString(R.string.date_time)} : ${DateUtility.getFormatDate("dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}", Calendar.getInstance().timeInMillis)}\n"
                // The shared location is the one from the intent data, not the latest polled
                // position.
                body += "${getString(R.string.location)} : ${mLiveTrackingData.location}"
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, body)
                sendIntent.type = "text/plain"
                try {
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.select_an_action)))
                } catch (ex: ActivityNotFoundException) {
                    Log.d("error", "try again")
                }
                return
            } else {
                if (userConfiguration.isEmailConfigure == false) {
                    etEmail.visibility = View.GONE
                } else {
                    etEmail.visibility = View.VISIBLE
                }
                if (userConfiguration.isMobileConfigure == false) {
                    etMobile.visibility = View.GONE
                } else {
                    etMobile.visibility = View.VISIBLE
                }
            }
            layShareLocationDialog.visibility = View.VISIBLE
        }
    }

    /**
     * The toast shows the email when the mobile number is empty, the mobile number when the email
     * is empty, and both on two lines otherwise.
     */
    override fun setShareLocationResponse(eMail: String?, mobile: String?) {
        val isMobileEmpty: Boolean? = mobile?.equals("")
        if (isMobileEmpty!!) {
            makeToast(eMail!!)
        } else {
            val isEmailEmpty: Boolean? = eMail?.equals("")
            if (isEmailEmpty!!) {
                makeToast(mobile!!)
            } else {
                makeToast("$eMail\n$mobile")
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id == R.id.chkTraffic) {
            // The choice is written to preferences first and then read back, so the map shows
            // exactly what was stored.
            helper.setBoolean("isTrafficLayerON", isChecked)
            mGoogleMap?.isTrafficEnabled = helper.getBoolean("isTrafficLayerON")
        }
    }

    /**
     * Stores the chosen map type and then asks Utility.setMapType to apply it to the map; an
     * unknown id stores nothing.
     */
    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.rbtnNormal -> helper.setInt("mapType", GoogleMap.MAP_TYPE_NORMAL)
            R.id.rbtnSatellite -> helper.setInt("mapType", GoogleMap.MAP_TYPE_SATELLITE)
            R.id.rbtnTerrain -> helper.setInt("mapType", GoogleMap.MAP_TYPE_TERRAIN)
            R.id.rbtnHybrid -> helper.setInt("mapType", GoogleMap.MAP_TYPE_HYBRID)
        }
        Utility.setMapType(this@VehicleDetailActivity, mGoogleMap)
    }

    /**
     * Toggles the address panel or swaps the timeline expand and collapse buttons. After any click
     * the saved peek height is applied again.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAddressExpand -> {
                if (isExpand) {
                    isExpand = false
                    layAddress.visibility = View.GONE
                } else {
                    isExpand = true
                    layAddress.visibility = View.VISIBLE
                }
            }
            R.id.btnExpand -> {
                btnCollapse.visibility = View.VISIBLE
                btnExpand.visibility = View.GONE
                rvVehicleTimeline.visibility = View.VISIBLE
            }
            R.id.btnCollapse -> {
                btnExpand.visibility = View.VISIBLE
                btnCollapse.visibility = View.GONE
                rvVehicleTimeline.visibility = View.GONE
            }
        }
        mBottomSheetBehavior?.peekHeight = bottomSheetPeekHeight
    }

    /**
     * Only the first point is used for type 1 (a circle) and type 2 (a square), and every point is
     * used for type 3 (a polygon); any other type draws nothing. For example, a geoArea of 0.5
     * gives a circle radius of 500 m, since the map API takes radius in metres.
     */
    private fun drawGeoFence(geoFence: GeoFenceData, alLatLng: ArrayList<LatLng>) {
        val radius: Double = (geoFence.geoArea * 1000)
        when (geoFence.geoType) {
            1 -> {
                val circle: Circle? = mGoogleMap?.addCircle(
                    CircleOptions().center(alLatLng[0]).radius(radius)
                        .fillColor(Color.TRANSPARENT).strokeColor(Color.RED).strokeWidth(5f)
                )
                if (circle != null) {
                    circle.isVisible = isGeofenceOn
                    alGeoCircle.add(circle)
                }
            }
            2 -> {
                val squarePoints = Utility.getSquarePoint(alLatLng[0], geoFence.geoArea)
                // Repeating the first corner at the end closes the square outline.
                val rectOptions: PolylineOptions = PolylineOptions()
                        .add(squarePoints[0])
                        .add(squarePoints[1])
                        .add(squarePoints[2])
                        .add(squarePoints[3])
                        .add(squarePoints[0])
                        .color(Color.RED)
                        .width(5f)
                val polyline = mGoogleMap?.addPolyline(rectOptions)
                if (polyline != null) {
                    polyline.isVisible = isGeofenceOn
                    alGeoPolyLine.add(polyline)
                }
            }
            3 -> {
                val polyOptions = PolygonOptions()
                polyOptions.fillColor(Color.TRANSPARENT).strokeColor(Color.RED).strokeWidth(5f)
                polyOptions.addAll(alLatLng)
                val polygon = mGoogleMap?.addPolygon(polyOptions)
                if (polygon != null) {
                    polygon.isVisible = isGeofenceOn
                    alGeoPolyGon.add(polygon)
                }
            }
        }
    }

    fun onClickPlayback(view: View) {
        startActivity(Intent(this, PlaybackActivity::class.java)
            .putExtra("vehicleName", mLiveTrackingData.vehicleNumber)
            .putExtra("vehicleId", mLiveTrackingData.vehicleId)
            .putExtra("vehicleType", mLiveTrackingData.vehicleType)
        )
    }

    /**
     * Clears both fields and rebuilds the validity spinner before asking the presenter for the
     * user configuration that decides between the dialog and the system share sheet.
     */
    fun onClickShareLocation(v: View) {
        setShareLocationValidityAdapter()
        etEmail.setText("")
        etMobile.setText("")
        if (showLoadingForGetLocationConfiguration) {
            showLoading()
            showLoadingForGetLocationConfiguration = false
        }
        presenter.getUserConfiguration()
    }

    private fun setShareLocationValidityAdapter() {
        spnrValidity.adapter = ShareLocationValidityArrayAdapter(this@VehicleDetailActivity, R.layout.lay_playback_spinner, validityArray)
    }

    /**
     * Needs at least one field. A filled email must pass Utility.isValidEmail, and a filled mobile
     * must have at least 6 characters, so "12345" is rejected. Only after these checks is the
     * request sent.
     */
    fun onShareLocationOkClick(v: View) {
        if (etEmail.text?.isEmpty() == true && etMobile.text?.isEmpty() == true) {
            makeToast(getString(R.string.please_fill_field))
            return
        } else {
            if (etEmail.text?.isNotEmpty() == true) {
                if (!Utility.isValidEmail(etEmail.text.toString())) {
                    makeToast(getString(R.string.invalid_email))
                    return
                }
            }
            if (etMobile.text?.isNotEmpty() == true) {
                if (etMobile.text?.length!! < 6) {
                    makeToast(getString(R.string.invalid_mobile))
                    return
                }
            }
        }

        Utility.hideKeyboard(this@VehicleDetailActivity, layShareLocationDialog)
        layShareLocationDialog.visibility = View.GONE
        val imei: String = helper.getIMEI()
        val vehicleId: Int = mLiveTrackingData.vehicleId
        val deviceType: String = mLiveTrackingData.vehicleType
        // Sent as "lat,lng" of the latest polled position.
        val latLngLocation: String = "${mCurrentVehicleLatLng.latitude},${mCurrentVehicleLatLng.longitude}"
        val eMail: String = etEmail.text.toString()
        val mobile: String = etMobile.text.toString()
        val validityTime: String = validityArray[spnrValidity.selectedItemPosition]
        presenter.setShareLocation(imei, vehicleId, deviceType, latLngLocation, eMail, mobile, validityTime)
    }

    fun onShareLocationCancelClick(v: View) {
        layShareLocationDialog.visibility = View.GONE
    }

    fun onMapSettingsClick(v: View) {
        // Opening settings clears the threshold, which turns overspeed colouring off until a new
        // value is entered.
        etOverSpeed.setText("")
        layMapSetting.visibility = View.VISIBLE
    }

    fun onOverSpeedClick(v: View) {
        layOverSpeed.visibility = View.VISIBLE
    }

    fun onOverSpeedOkClick(v: View) {
        layOverSpeed.visibility = View.GONE
        Utility.hideKeyboard(this@VehicleDetailActivity, etOverSpeed)
    }

    /**
     * Any state other than expanded, including dragging or settling, leads to expanded. Before
     * onMapReady the behaviour is null and nothing happens.
     */
    fun onTooltipArrowClick(v: View) {
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED){
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
