/*
 * Shows the recorded trips of one vehicle on a map and replays a chosen trip with an animated
 * marker. The flow runs in three steps, each in its own bottom sheet: a date filter, a pager of
 * trip cards, and then the playback controller with its settings sheet. The presenter fetches the
 * trips for the dates in calendarFrom and calendarTo, and later the path, stoppages and geofences
 * of the trip picked through the event bus. Path points go to a colored polyline and to
 * MarkerAnimation. Each stoppage becomes a map marker whose tag holds a Stoppages copy, and
 * updateMarkerAndTimeLine filters those markers through the checkboxes, htDisplayPoints and the
 * minimum-duration setting. The back key walks the same steps in reverse and clears the map
 * overlays when playback is closed.
 */
package com.welratec.logytrak.ui.playback

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.PlaybackTimeLineAdapter
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ColoredPathData
import com.welratec.logytrak.model.PlaybackData
import com.welratec.logytrak.model.PlaybackTripData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.ImageHelper
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.CustPagerTransformer
import com.welratec.logytrak.widget.DateTimePickDialog
import com.welratec.logytrak.widget.DisableDragBottomSheetBehavior
import com.welratec.logytrak.widget.MyRadioGroup
import com.welratec.logytrak.widget.PlaybackSpeedArrayAdapter
import com.welratec.logytrak.widget.PlaybackStoppageArrayAdapter

import java.util.ArrayList
import java.util.Calendar
import java.util.Hashtable

import kotlin.Pair

import kotlinx.android.synthetic.main.activity_playback.*

import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the listener for the date and map-type radio groups, the map, the checkboxes and play
 * toggle, the speed pie chart, the end of playback, timeline rows and the date-time dialog, so
 * most callbacks dispatch on the view id.
 */
class PlaybackActivity : BaseActivity(), MyRadioGroup.OnCheckedChangedListener, IPlayBackView, OnMapReadyCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnChartValueSelectedListener, MarkerAnimation.OnPlaybackCompleteListener, PlaybackTimeLineAdapter.OnStoppageTimelineClickListener, DateTimePickDialog.DateTimePickerClickIntegration {

    private lateinit var presenter: PlaybackPresenter
    private lateinit var bsDateFilter: BottomSheetBehavior<ViewGroup>
    private lateinit var bsTripSelection: BottomSheetBehavior<ViewGroup>
    private lateinit var bsPlaybackSettings: BottomSheetBehavior<ViewGroup>
    private lateinit var mGoogleMap: GoogleMap
    /**
     * Both ends of the selected range; the preset radio buttons replace these objects, while the
     * custom dialog writes new millis into them.
     */
    private var calendarFrom: Calendar? = Calendar.getInstance()
    private var calendarTo: Calendar? = Calendar.getInstance()
    private lateinit var latLngBounds: LatLngBounds.Builder
    private lateinit var markerAnimation: MarkerAnimation
    /**
     * Set by any callback of the shared radio listener; the OK button only requests trips once it
     * is true.
     */
    private var isAnyOneDateFilterSelected: Boolean = false
    private lateinit var dateTimePickDialog: DateTimePickDialog
    private var tripList: ArrayList<PlaybackTripData> = arrayListOf()
    private lateinit var stopMenu: MenuItem
    private lateinit var timelineMenu: MenuItem
    /**
     * The tripId of the trip being played back, or -1 while none is chosen; it is passed to each
     * trip card when the pager is rebuilt.
     */
    private var selectedTripId: Int = -1
    /**
     * Index into arrPlaySpeed and also the speed step shown on the pie chart; slice data 1 to 6
     * maps to arrPlaySpeed[1] to arrPlaySpeed[6], and the chart highlights slice iPlaySpeed - 1.
     */
    private var iPlaySpeed = 4
    private lateinit var vehicleType: String
    private lateinit var arrPlaySpeed: Array<Long>
    private lateinit var stoppagesArray: Array<String>
    private lateinit var speedRangeArray: Array<String>
    private lateinit var speedArray: Array<String>
    /**
     * Index into stoppagesArray for the minimum stoppage duration; 0 picks the first entry.
     */
    private var selectedStoppage: Int = 0
    /**
     * Indexes into speedRangeArray and speedArray; they are set to -1 when the speed filter is
     * switched off in its dialog and to 0 by resetStoppageSpeedSelection.
     */
    private var selectedSpeedRange: Int = -1
    private var selectedSpeed: Int = -1
    /**
     * Pager page of the last chosen trip, so returning from playback reopens the pager on that
     * card.
     */
    private var selectedPagerPosition: Int = 0
    private lateinit var helper: PreferenceImpl

    /**
     * Visibility flags for one group of stoppage markers; every flag starts true, so each
     * constructor leaves the flags it does not take at true.
     */
    private class PointModel() {
        var isAuthorized: Boolean = true
        var isUpcoming: Boolean = true
        var isMissed: Boolean = true
        var isOverStay: Boolean = true
        var isUnauthorized: Boolean = true

        /**
         * Used for the unauthorised-stop group, where only isUnauthorized is read.
         */
        constructor(isUnauthorized: Boolean) : this() {
            this.isUnauthorized = isUnauthorized
        }

        /**
         * Used for the stop-point and delivery-point groups, one flag per subCategory 0 to 3.
         */
        constructor(
            isAuthorized: Boolean, isUpcoming: Boolean, isMissed: Boolean, isOverStay: Boolean
        ) : this() {
            this.isAuthorized = isAuthorized
            this.isUpcoming = isUpcoming
            this.isMissed = isMissed
            this.isOverStay = isOverStay
        }
    }

    /**
     * Key 1 holds the stop-point flags, key 2 the unauthorised-stop flag and key 3 the
     * delivery-point flags; keys 0 and 4 are seeded in onCreate but not read by
     * updateMarkerAndTimeLine.
     */
    private val htDisplayPoints = Hashtable<Int, PointModel>()

    /**
     * Stoppage markers of the current trip; each tag is a PlaybackData.Stoppages, which
     * updateMarkerAndTimeLine casts without a check.
     */
    private val alMarker = arrayListOf<Marker>()
    /**
     * Last received path, kept so a speed-filter change can redraw it and so reset and completion
     * know whether there are bounds to fit.
     */
    private var pathArray: ArrayList<PlaybackData.PathData> = arrayListOf()
    private var stoppageArray: ArrayList<PlaybackData.Stoppages> = arrayListOf()
    /**
     * Geofence shapes drawn for the trip, kept so the back key can remove them from the map.
     */
    private var alGeoCircle: ArrayList<Circle> = arrayListOf()
    private var alGeoPolyLine: ArrayList<Polyline> = arrayListOf()
    private var alGeoPolyGon: ArrayList<Polygon> = arrayListOf()

    /**
     * Order matters: the layout is set before any synthetic view is touched, and the presenter,
     * sheets, spinner arrays, adapters and timeline all exist before listeners that use them are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        useEventBus(true)
        helper = DataManager.getInstance(this).getPreference() as PreferenceImpl
        clusterGroup.visibility = View.GONE
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent != null) {
            supportActionBar?.title = intent.getStringExtra("vehicleName")
        }
        // All five groups start fully visible until the checkboxes rebuild keys 1 to 3.
        htDisplayPoints[0] = PointModel()
        htDisplayPoints[1] = PointModel()
        htDisplayPoints[2] = PointModel()
        htDisplayPoints[3] = PointModel()
        htDisplayPoints[4] = PointModel()
        dateTimePickDialog = DateTimePickDialog(this@PlaybackActivity)
        dateTimePickDialog.setClickIntegration(this, 31)
        // The range starts at midnight of today and ends now, since calendarTo keeps its field
        // value from Calendar.getInstance().
        calendarFrom?.time = DateUtility.getStartOfDay(calendarFrom?.time!!)
        presenter =
            PlaybackPresenter(DataManager.getInstance(this@PlaybackActivity), this@PlaybackActivity)

        // Only the date filter starts expanded; the trip and settings sheets stay in their layout
        // state until a step opens them.
        bsDateFilter = DisableDragBottomSheetBehavior.from<ViewGroup>(layBsDateFilter)
        bsDateFilter.state = BottomSheetBehavior.STATE_EXPANDED

        bsTripSelection = DisableDragBottomSheetBehavior.from<ViewGroup>(layBsTripSelection)
        bsPlaybackSettings = DisableDragBottomSheetBehavior.from<ViewGroup>(layPlaybackSettings)

        // Without Play Services the map is never requested, so mGoogleMap and markerAnimation stay
        // uninitialized.
        if (Utility.isGooglePlayServiceInstalled(this@PlaybackActivity)) {
            initMap()
        }

        stoppagesArray = resources.getStringArray(R.array.stoppage)
        speedRangeArray = resources.getStringArray(R.array.speedRange)
        speedArray = resources.getStringArray(R.array.speed)
        setPlaybackSettingsStoppageAdapter()
        setPlaybackSettingsSpeedAdapter()
        initPlaybackTimeline()
        // Seven values indexed by iPlaySpeed and passed to MarkerAnimation.performAnimation; the
        // pie chart reaches indices 1 to 6, so with the default 4 the value 250 is used.
        arrPlaySpeed = arrayOf(1000, 800, 600, 250, 150, 50, 30)
        panelDateFilter.setOnCheckedChangeListener(this)
        btnDateFilterOk.setOnClickListener(this@PlaybackActivity)
        chkStopPoint.setOnCheckedChangeListener(this)
        chkUpcoming.setOnCheckedChangeListener(this)
        chkMissed.setOnCheckedChangeListener(this)
        chkAuthorised.setOnCheckedChangeListener(this)
        chkOverstay.setOnCheckedChangeListener(this)
        chkDeliveryPoint.setOnCheckedChangeListener(this)
        chkDeliveryOverstay.setOnCheckedChangeListener(this)
        chkDeliveryUpcoming.setOnCheckedChangeListener(this)
        chkDeliveryMissed.setOnCheckedChangeListener(this)
        chkDeliveryAuthorised.setOnCheckedChangeListener(this)
        chkUnauthorisedStop.setOnCheckedChangeListener(this)

        // The map-type radio group shares onCheckedChange with the date filter group.
        layMapSettings.setOnCheckedChangeListener(this)
        chkTraffic.setOnCheckedChangeListener(this)
        // Checks the radio button matching the stored map type, which fires onCheckedChange and
        // writes the same value back.
        selectMapSettingType()

        tgPlay.setOnCheckedChangeListener(this)

        // Tapping either overlay panel hides it.
        panelPlaybackTimeline.setOnClickListener {
            if (panelPlaybackTimeline.visibility == View.VISIBLE) {
                panelPlaybackTimeline.visibility = View.GONE
            }
        }
        panelPlaybackStoppage.setOnClickListener {
            if (panelPlaybackStoppage.visibility == View.VISIBLE) {
                panelPlaybackStoppage.visibility = View.GONE
            }
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        viewMapSettings.setOnClickListener {
            layMapSetting.visibility = View.GONE
        }

        chkStopPoint.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkUpcoming.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkMissed.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkAuthorised.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkOverstay.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkDeliveryPoint.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkDeliveryOverstay.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkDeliveryUpcoming.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkDeliveryMissed.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkDeliveryAuthorised.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkUnauthorisedStop.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
        chkTraffic.typeface = ResourcesCompat.getFont(this, R.font.raleway_medium)
    }

    /**
     * Remembers whether playback was running when the activity paused, so onResume can restart it.
     */
    private var isPaused = false
    /**
     * Restarts the animation at the current speed and re-checks the toggle; the guard covers a map
     * that never became ready.
     */
    override fun onResume() {
        super.onResume()
        if (isPaused && this::markerAnimation.isInitialized) {
            markerAnimation.performAnimation(true, arrPlaySpeed[iPlaySpeed])
            tgPlay.isChecked = true
        }
    }

    /**
     * The toggle state is read before the animation is stopped; performAnimation is called
     * directly, so tgPlay stays checked during the pause.
     */
    override fun onPause() {
        super.onPause()
        isPaused = tgPlay.isChecked
        if (this::markerAnimation.isInitialized) markerAnimation.performAnimation(false, arrPlaySpeed[iPlaySpeed])
    }

    /**
     * Both overlay panels close first, then the first open step decides the action: the date
     * filter finishes the activity, the trip pager returns to the date filter, the playback
     * controller goes back to the trip pager, and the settings sheet collapses back to the
     * controller.
     */
    override fun onBackPressed() {
        panelPlaybackStoppage.visibility = View.GONE
        panelPlaybackTimeline.visibility = View.GONE
        // While the date-time dialog is showing, the back key only hides the two panels.
        if (!dateTimePickDialog.isDisplay) {
            if (bsDateFilter.state == BottomSheetBehavior.STATE_EXPANDED) {
                super.onBackPressed()
            } else if (bsTripSelection.state == BottomSheetBehavior.STATE_EXPANDED) {
                tvPlaybackSelectedDate.visibility = View.GONE
                selectedTripId = -1
                bsTripSelection.state = BottomSheetBehavior.STATE_COLLAPSED
                bsDateFilter.state = BottomSheetBehavior.STATE_EXPANDED
                btnMapSettings.visibility = View.GONE
            } else if (panelPlaybackController.visibility == View.VISIBLE) {
                // Leaving playback resets speed to its default and removes the moving marker,
                // stoppage markers, geofences and the route polylines before the trip pager is
                // shown again.
                iPlaySpeed = 4
                markerAnimation.removeMarker()
                alMarker.forEach {
                    it.remove()
                }
                alGeoCircle.forEach {
                    it.remove()
                }
                alGeoPolyLine.forEach {
                    it.remove()
                }
                alGeoPolyGon.forEach {
                    it.remove()
                }
                // Only alMarker is emptied here; the geofence lists are emptied by setGeofenceData
                // when the next trip loads.
                alMarker.clear()
                Utility.removePolyLines()
                rvPlaybackTimeline.smoothScrollToPosition(0)
                openPlaybackControllerAndPadding(false)
                btnMapSettings.visibility = View.GONE
                // Rebuilding the pager reopens the trip sheet at selectedPagerPosition with cards
                // that know selectedTripId.
                setUpViewPager()
                displayOptionMenu(false)
                resetStoppageSpeedSelection()
                // The heading goes back from the trip's times to the selected date range.
                tvPlaybackSelectedDate.text = "${DateUtility.getFormatDate(
                    "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                    calendarFrom?.timeInMillis
                )} - ${DateUtility.getFormatDate(
                    "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                    calendarTo?.timeInMillis
                )}"
            } else if (bsPlaybackSettings.state == BottomSheetBehavior.STATE_EXPANDED) {
                bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
                openPlaybackControllerAndPadding(true)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * The OK button requests trips for a preset range, or opens the date-time dialog when the
     * custom option is checked; the dialog result arrives in onApplyClick.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnDateFilterOk -> if (!custom.isChecked) {
                if (NetworkMonitor(this@PlaybackActivity).isConnected) {
                    // Network state is checked before a preset is required, so offline taps show
                    // the no-internet message even when no range is chosen.
                    if (isAnyOneDateFilterSelected) {
                        bsDateFilter.state = BottomSheetBehavior.STATE_COLLAPSED
                        // The vehicle id comes from the launching intent, with -1 when absent; the
                        // answer arrives in setPlaybackTrip.
                        presenter.getPlayBackTripData(
                            intent.getIntExtra(
                                "vehicleId", -1
                            ), calendarFrom?.timeInMillis!!, calendarTo?.timeInMillis!!
                        )
                        tvPlaybackSelectedDate.text = "${DateUtility.getFormatDate(
                            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                            calendarFrom?.timeInMillis
                        )} - ${DateUtility.getFormatDate(
                            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                            calendarTo?.timeInMillis
                        )}"
                    } else {
                        Toast.makeText(
                            this@PlaybackActivity, getString(R.string.select_duration), Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    noInternetAvailable()
                }
            } else {
                openDatePickerDialog()
            }
        }
    }

    private lateinit var adTimeLine: PlaybackTimeLineAdapter
    /**
     * The adapter receives this activity, and timeline row clicks come back through
     * onStoppageTimelineClick.
     */
    private fun initPlaybackTimeline() {
        adTimeLine = PlaybackTimeLineAdapter(this@PlaybackActivity)
        rvPlaybackTimeline.adapter = adTimeLine
    }

    private fun initMap() {
        (supportFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment).getMapAsync(
            this
        )
    }

    /**
     * Runs once the map fragment is ready; traffic comes from the stored preference, defaulting to
     * on, and the marker animation is created here, which is why lifecycle code checks
     * markerAnimation.isInitialized.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        chkTraffic.isChecked = helper.getBoolean("isTrafficLayerON", true)
        mGoogleMap.isTrafficEnabled = chkTraffic.isChecked
        Utility.setMapType(this, mGoogleMap)
        // Stored for later use; setPlayBackData overwrites vehicleType, but MarkerAnimation keeps
        // the value it received here.
        vehicleType = intent.getStringExtra("vehicleType").toString()
        markerAnimation = MarkerAnimation(this, mGoogleMap, vehicleType)

        // The scale bar is redrawn for the zoom and latitude each time the camera stops.
        mGoogleMap.setOnCameraIdleListener {
            mapScaleView.update(
                mGoogleMap.cameraPosition.zoom, mGoogleMap.cameraPosition.target.latitude
            )
        }
    }

    private fun setPlaybackSettingsStoppageAdapter() {
        val adapter = PlaybackStoppageArrayAdapter(
            this@PlaybackActivity, R.layout.lay_playback_spinner, stoppagesArray
        )
        spnrStoppage.adapter = adapter
    }

    private fun setPlaybackSettingsSpeedAdapter() {
        val adapter = PlaybackSpeedArrayAdapter(
            this@PlaybackActivity, R.layout.lay_playback_spinner, speedRangeArray, true, ""
        )
        val adapterSpeed = PlaybackSpeedArrayAdapter(
            this@PlaybackActivity, R.layout.lay_playback_spinner, speedArray, false, "km/h"
        )
        spnrSpeedRange.adapter = adapter
        spnrSpeed.adapter = adapterSpeed
    }

    /**
     * The stoppage and timeline items are kept so displayOptionMenu can show them only during
     * playback.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_playback_stoppage, menu)
        stopMenu = menu.findItem(R.id.menu_playback_sttopage)
        timelineMenu = menu.findItem(R.id.menu_playback_timeline)
        return super.onCreateOptionsMenu(menu)

    }

    /**
     * The stoppage and timeline panels exclude each other: any menu item closes the panel it does
     * not toggle, and opening a panel pauses playback, shows the controller and collapses the
     * settings sheet.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_playback_sttopage) {
            if (panelPlaybackStoppage.visibility == View.GONE) {
                tgPlay.isChecked = false
                panelPlaybackStoppage.visibility = View.VISIBLE
                openPlaybackControllerAndPadding(true)
                bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                panelPlaybackStoppage.visibility = View.GONE
            }
        } else {
            panelPlaybackStoppage.visibility = View.GONE
        }

        if (item.itemId == R.id.menu_playback_timeline) {
            if (panelPlaybackTimeline.visibility == View.GONE) {
                tgPlay.isChecked = false
                panelPlaybackTimeline.visibility = View.VISIBLE
                // Bottom padding lets the timeline list end above the controller, minus 60 dp that
                // the panel may overlap.
                panelPlaybackTimeline.setPadding(
                    0, 0, 0, panelPlaybackController.height - Utility.convertDpToPixel(60f, this)
                )
                openPlaybackControllerAndPadding(true)
                bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                panelPlaybackTimeline.visibility = View.GONE
            }
        } else {
            panelPlaybackTimeline.visibility = View.GONE

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The lists are emptied before new shapes are added; each fence's points are turned into
     * LatLng values and handed to drawGeoFence.
     */
    private fun setGeofenceData(geoFenceData: ArrayList<PlaybackData.GeoFences>?) {
        alGeoCircle.clear()
        alGeoPolyLine.clear()
        alGeoPolyGon.clear()
        geoFenceData?.forEach {
            var alLatLGeoFence: ArrayList<LatLng> = arrayListOf()
            it.geoFencePonints.forEach { latLng ->
                alLatLGeoFence.add(latLng.position())
            }
            drawGeoFence(it, alLatLGeoFence)
        }
    }

    /**
     * Type 1 is a circle, type 2 a square outline and type 3 a filled polygon; any other type
     * draws nothing and adds nothing to the lists.
     */
    private fun drawGeoFence(geoFence: PlaybackData.GeoFences, alLatLng: ArrayList<LatLng>) {
        when (geoFence.type) {
            // The circle uses only the first point as its center; radius is in meters, so a
            // tolerence of 0.5 gives 500 m.
            1 -> {
                val circleOptions =
                    CircleOptions().center(alLatLng[0]).radius(geoFence.tolerence * 1000.0)
                        .fillColor(Color.parseColor("#5A0000FF"))
                        .strokeColor(Color.BLUE)
                        .strokeWidth(5f)
                mGoogleMap.addCircle(circleOptions)?.let {
                    alGeoCircle.add(it)
                }
            }

            2 -> {
                // Takes four corners around the first point from the tolerence; the line repeats
                // the first corner at the end to close the square.
                val alPoint = Utility.getSquarePoint(alLatLng[0], geoFence.tolerence)

                val polyline = PolylineOptions()
                polyline.add(alPoint[0])
                polyline.add(alPoint[1])
                polyline.add(alPoint[2])
                polyline.add(alPoint[3])
                polyline.add(alPoint[0])
                polyline.color(Color.BLUE)
                polyline.width(5f)
                mGoogleMap.addPolyline(polyline)?.let {
                    alGeoPolyLine.add(it)
                }
            }

            3 -> {
                // Uses every point of the fence in order as the polygon outline.
                val rectOptions = PolygonOptions()
                rectOptions.fillColor(Color.parseColor("#5A0000FF"))
                rectOptions.strokeColor(Color.BLUE)
                rectOptions.strokeWidth(5f)
                rectOptions.addAll(alLatLng)
                mGoogleMap.addPolygon(rectOptions)?.let {
                    alGeoPolyGon.add(it)
                }
            }
        }
    }

    /**
     * A stored type not among the four cases leaves every radio button unchanged.
     */
    private fun selectMapSettingType() {
        when (helper.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL)) {
            GoogleMap.MAP_TYPE_NORMAL -> rbtnNormal.isChecked = true
            GoogleMap.MAP_TYPE_SATELLITE -> rbtnSatellite.isChecked = true
            GoogleMap.MAP_TYPE_TERRAIN -> rbtnTerrain.isChecked = true
            GoogleMap.MAP_TYPE_HYBRID -> rbtnHybrid.isChecked = true
        }
    }

    /**
     * Hands the current range to the presenter side of the view interface; either end may be a
     * replaced Calendar object.
     */
    override fun getDateRange(): Pair<Calendar?, Calendar?> {
        return Pair(calendarFrom, calendarTo)
    }

    // Shared by the date filter group and the map type group
    override fun onCheckedChange(checkedId: Int) {
        isAnyOneDateFilterSelected = true
        val dateRange: Pair<Calendar, Calendar> = when (checkedId) {
            R.id.today -> {
                DateUtility.getToday()
            }
            R.id.yesterday -> {
                DateUtility.getYesterday()
            }
            R.id.lastWeek -> {
                DateUtility.getLastWeek()
            }
            R.id.thisWeek -> {
                DateUtility.getThisWeek()
            }
            R.id.lastMonth -> {
                DateUtility.getLastMonth()
            }
            R.id.thisMonth -> {
                DateUtility.getThisMonth()
            }
            R.id.lastHour -> {
                DateUtility.getLastHour()
            }
            // Map-type buttons keep the current range by wrapping the same Calendar objects, so
            // only date buttons change the range.
            R.id.rbtnNormal -> {
                helper.setInt("mapType", GoogleMap.MAP_TYPE_NORMAL)
                Pair(calendarFrom!!, calendarTo!!)
            }
            R.id.rbtnSatellite -> {
                helper.setInt("mapType", GoogleMap.MAP_TYPE_SATELLITE)
                Pair(calendarFrom!!, calendarTo!!)
            }
            R.id.rbtnTerrain -> {
                helper.setInt("mapType", GoogleMap.MAP_TYPE_TERRAIN)
                Pair(calendarFrom!!, calendarTo!!)
            }
            R.id.rbtnHybrid -> {
                helper.setInt("mapType", GoogleMap.MAP_TYPE_HYBRID)
                Pair(calendarFrom!!, calendarTo!!)
            }
            else -> Pair(Calendar.getInstance(), Calendar.getInstance())
        }
        calendarFrom = dateRange.first
        calendarTo = dateRange.second
        // The map type is reapplied on every change, including date choices. It reads the mapType
        // preference that may have just been written above; a map not ready yet reads it in
        // onMapReady.
        if (this::mGoogleMap.isInitialized) Utility.setMapType(this@PlaybackActivity, mGoogleMap)
    }

    /**
     * The dialog opens with the start moved to midnight and the end at now, and no date later than
     * now can be picked.
     */
    private fun openDatePickerDialog() {
        calendarFrom?.time = DateUtility.getStartOfDay(calendarFrom?.time!!)
        calendarTo = Calendar.getInstance()
        dateTimePickDialog.maxDateRange(Calendar.getInstance().time)
        dateTimePickDialog.setDefaultDate(calendarFrom, calendarTo)
        dateTimePickDialog.display()
    }

    /**
     * Copies the picked millis into the existing calendars instead of replacing them, collapses
     * the date sheet and requests trips for that range.
     */
    override fun onApplyClick(calFrom: Calendar, calTo: Calendar) {
        calendarFrom?.timeInMillis = calFrom.timeInMillis
        calendarTo?.timeInMillis = calTo.timeInMillis
        bsDateFilter.state = BottomSheetBehavior.STATE_COLLAPSED
        tvPlaybackSelectedDate.visibility = View.VISIBLE
        presenter.getPlayBackTripData(
            intent.getIntExtra(
                "vehicleId", -1
            ), calFrom.timeInMillis, calTo.timeInMillis
        )
        tvPlaybackSelectedDate.text = "${DateUtility.getFormatDate(
            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
            calFrom.timeInMillis
        )} - ${DateUtility.getFormatDate(
            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
            calTo.timeInMillis
        )}"
        dateTimePickDialog.dismiss()
    }

    override fun onDialogDismiss() {

    }

    override fun onCancelClick() {

    }

    /**
     * A group checkbox ends up checked only when all four of its subcategory boxes are checked,
     * for example unchecking Missed unchecks the stop-point group.
     */
    private fun onChange(pointGroup: String) {
        if (pointGroup == "stopPoint") {
            chkStopPoint.setCheckedNoEvent(chkAuthorised.isChecked && chkUpcoming.isChecked && chkMissed.isChecked && chkOverstay.isChecked)
        } else {
            chkDeliveryPoint.setCheckedNoEvent(chkDeliveryAuthorised.isChecked
                    && chkDeliveryUpcoming.isChecked
                    && chkDeliveryMissed.isChecked
                    && chkDeliveryOverstay.isChecked)
        }
    }


    /**
     * A null result changes nothing; otherwise the header fields are filled and the path is drawn
     * before the stoppages and geofences.
     */
    override fun setPlayBackData(data: PlaybackData?) {
        data?.let {
            supportActionBar?.title = it.vehicleName
            pathArray = data.pathData
            stoppageArray = data.stoppages
            tvDriverNo.text = data.driverNumber
            tvDelayTime.text = (data.tripDelay + " " + getString(R.string.hr))
            // Status 0 is shown as auto completed, 2 as force completed and every other value as
            // running.
            when (data.tripStatus) {
                0 -> tvTripStatus.text = getString(R.string.auto_completed)
                2 -> tvTripStatus.text = getString(R.string.force_completed)
                else -> tvTripStatus.text = getString(R.string.running)
            }
            vehicleType = it.vehicleType
            // The path is set first because it rebuilds latLngBounds and feeds markerAnimation
            // before the stoppage markers are filtered.
            setPlaybackPath(data.pathData)
            setPlaybackStoppage(data.stoppages)
            setGeofenceData(data.geoFencesData)
        }
    }

    /**
     * A null list does nothing; an empty list shows a message and reopens the date filter, and a
     * non-empty one replaces tripList and opens the trip pager.
     */
    override fun setPlaybackTrip(list: ArrayList<PlaybackTripData>?) {
        list?.let {
            if (it.size > 0) {
                tvPlaybackSelectedDate.visibility = View.VISIBLE
                tripList = list
                setUpViewPager()
            } else {
                makeToast(getString(R.string.no_trips_found))
                bsDateFilter.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * The play toggle only starts or stops the animation and returns early; every other box ends
     * by rebuilding htDisplayPoints from the checkboxes and refiltering the markers.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.tgPlay -> {
                if (this::markerAnimation.isInitialized) markerAnimation.performAnimation(isChecked, arrPlaySpeed[iPlaySpeed])
                return
            }
            // A group box sets its four subcategory boxes to its own state through
            // setCheckedNoEvent.
            R.id.chkStopPoint -> {
                chkAuthorised.setCheckedNoEvent(isChecked)
                chkUpcoming.setCheckedNoEvent(isChecked)
                chkMissed.setCheckedNoEvent(isChecked)
                chkOverstay.setCheckedNoEvent(isChecked)
            }
            R.id.chkDeliveryPoint -> {
                chkDeliveryAuthorised.setCheckedNoEvent(isChecked)
                chkDeliveryUpcoming.setCheckedNoEvent(isChecked)
                chkDeliveryMissed.setCheckedNoEvent(isChecked)
                chkDeliveryOverstay.setCheckedNoEvent(isChecked)
            }
            R.id.chkAuthorised -> onChange("stopPoint")
            R.id.chkUpcoming -> onChange("stopPoint")
            R.id.chkMissed -> onChange("stopPoint")
            R.id.chkOverstay -> onChange("stopPoint")
            R.id.chkDeliveryAuthorised -> onChange("deliveryPoint")
            R.id.chkDeliveryUpcoming -> onChange("deliveryPoint")
            R.id.chkDeliveryMissed -> onChange("deliveryPoint")
            R.id.chkDeliveryOverstay -> onChange("deliveryPoint")
            // Traffic changes also fall through to the rebuild below, which refilters the markers.
            R.id.chkTraffic -> {
                helper.setBoolean("isTrafficLayerON", isChecked)
                // The preference is stored first and then read back, so the layer always matches
                // what is persisted; a map not ready yet reads it in onMapReady.
                if (this::mGoogleMap.isInitialized) mGoogleMap.isTrafficEnabled = helper.getBoolean("isTrafficLayerON")
            }
        }
        // Keys 1 and 3 take all four subcategory flags, key 2 only the unauthorised flag, so the
        // map reflects the boxes after any change.
        htDisplayPoints[1] = PointModel(
            chkAuthorised.isChecked,
            chkUpcoming.isChecked,
            chkMissed.isChecked,
            chkOverstay.isChecked,
        )
        htDisplayPoints[2] = PointModel(chkUnauthorisedStop.isChecked)
        htDisplayPoints[3] = PointModel(
            chkDeliveryAuthorised.isChecked,
            chkDeliveryUpcoming.isChecked,
            chkDeliveryMissed.isChecked,
            chkDeliveryOverstay.isChecked
        )
        updateMarkerAndTimeLine()
    }


    /**
     * Computes each marker's visibility from two tests and feeds the visible stoppages, in
     * alMarker order, to the timeline.
     */
    private fun updateMarkerAndTimeLine() {
        val stopPointModel = htDisplayPoints[1]
        val deliveryPointModel = htDisplayPoints[3]
        val unauthorisedModel = htDisplayPoints[2]
        val visibleStoppages = arrayListOf<PlaybackData.Stoppages>()

        alMarker.forEach {
            val stoppages = it.tag as PlaybackData.Stoppages
            // Categories 0 and 4 skip the duration test.
            if (stoppages.category == 0 || stoppages.category == 4) {
                stoppages.isVisibleFromDialog = true
            } else {
                // With the duration filter on, a stoppage needs at least the chosen minutes; if
                // the chosen entry parses to 15, a converted duration of 20 passes and 10 does
                // not. With it off, every stoppage outside categories 0 and 4 fails.
                if (chkStoppage.isChecked) {
                    val durationMinutes = Utility.convertHHmmToMin(stoppages.duration)
                    stoppages.isVisibleFromDialog =
                        durationMinutes >= stoppagesArray[selectedStoppage].toInt()
                } else {
                    stoppages.isVisibleFromDialog = false
                }
            }
            // Category 1 reads the stop-point flags and category 3 the delivery-point flags by
            // subCategory, category 2 the unauthorised flag and category 5 the alert switch; other
            // categories and subCategories keep the marker's current visibility.
            when (stoppages.category) {
                1 -> {
                    when (stoppages.subCategory) {
                        0 -> it.isVisible = stopPointModel?.isAuthorized!!
                        1 -> it.isVisible = stopPointModel?.isUpcoming!!
                        2 -> it.isVisible = stopPointModel?.isMissed!!
                        3 -> it.isVisible = stopPointModel?.isOverStay!!
                    }
                }
                2 -> it.isVisible = unauthorisedModel?.isUnauthorized!!
                3 -> when (stoppages.subCategory) {
                    0 -> it.isVisible = deliveryPointModel?.isAuthorized!!
                    1 -> it.isVisible = deliveryPointModel?.isUpcoming!!
                    2 -> it.isVisible = deliveryPointModel?.isMissed!!
                    3 -> it.isVisible = deliveryPointModel?.isOverStay!!
                }
                5 -> it.isVisible = switchPlaybackSettingsAlert.isChecked
            }
            Log.d(
                "Playback", "${Utility.getCategoryName(
                    this@PlaybackActivity, stoppages.category
                )}->${Utility.getSubCategoryName(
                    this@PlaybackActivity, stoppages.subCategory
                )} ${it.isVisible && stoppages.isVisibleFromDialog}"
            )
            // A marker shows only when both its group flag and the duration test allow it.
            it.isVisible = it.isVisible && stoppages.isVisibleFromDialog
            if (it.isVisible) {
                visibleStoppages.add(stoppages)
            }
        }
        // The timeline is refilled on every call, so it always lists exactly the stoppages that
        // stay visible on the map.
        adTimeLine.addData(visibleStoppages)
    }

    /**
     * Builds one card fragment per trip, each told which trip is selected, then opens the trip
     * sheet.
     */
    private fun setUpViewPager() {
        val alTripDetail = ArrayList<Fragment>()
        tripList.forEach { data ->
            alTripDetail.add(PlaybackTripDetailFragment(data, selectedTripId))
        }
        viewPager.pageMargin = Utility.convertDpToPixel(14f, this)
        viewPager.setPageTransformer(false, CustPagerTransformer(this))
        // A recreated activity starts again at the date filter, without tripList, so the pager
        // keeps no cards for it to restore into the next list.
        viewPager.isSaveEnabled = false
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Positions are below tripList.size, so the modulo returns the card at the same
                // index.
                return alTripDetail[position % tripList.size]
            }

            override fun getCount(): Int {
                return tripList.size
            }
        }
        // Reopens on the card that was current when a trip was last chosen, or on the first card.
        viewPager.currentItem = selectedPagerPosition
        bsTripSelection.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Receives the trip picked on a card through the event bus; the order is to show the trip's
     * times, switch to playback, reset every setting to its default and then request the trip's
     * data.
     */
    @Subscribe
    fun onTripSelect(playbackTripData: PlaybackTripData) {
        selectedTripId = playbackTripData.tripId
        // Saved so that leaving playback can return the pager to this card.
        selectedPagerPosition = viewPager.currentItem
        tvPlaybackSelectedDate.text = "${DateUtility.getFormatDate(
            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
            playbackTripData.startTime
        )} - ${DateUtility.getFormatDate(
            "dd-MM-yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
            playbackTripData.endTime
        )}"
        bsTripSelection.state = BottomSheetBehavior.STATE_COLLAPSED
        displayOptionMenu(true)
        // The label reflects selectedStoppage from before resetStoppageSpeedSelection runs below,
        // which sets it to 0.
        tvPlaybackSettingsStoppage.text = ">= ${stoppagesArray[selectedStoppage]} Mins"

        tvPlaybackSettingsSpeed.setTextColor(Color.RED)
        tvPlaybackSettingsSpeed.text = getString(R.string.no_speed)

        initPieChart()
        resetStoppageSpeedSelection()
        switchPlaybackSettingsAlert.isChecked = false
        switchPlaybackSettingsRoute.isChecked = true
        setCheckAllStoppagePoints()
        // The answer arrives in setPlayBackData, which draws the path, markers and geofences.
        presenter.getPlaybackData(
            selectedTripId, intent.getIntExtra("vehicleId", -1)
        )
    }

    /**
     * Checking the three group boxes fires onCheckedChanged for each box whose state changes,
     * which checks their children and rebuilds the flags from the boxes.
     */
    private fun setCheckAllStoppagePoints() {
        htDisplayPoints[1] = PointModel()
        htDisplayPoints[2] = PointModel()
        htDisplayPoints[3] = PointModel()

        chkStopPoint.setChecked(true)
        chkDeliveryPoint.setChecked(true)
        chkUnauthorisedStop.setChecked(true)
    }

    /**
     * Requires onCreateOptionsMenu to have run, since both items are lateinit.
     */
    private fun displayOptionMenu(isShowing: Boolean) {
        stopMenu.isVisible = isShowing
        timelineMenu.isVisible = isShowing
    }

    /**
     * Stoppage filtering starts on at the first duration entry; speed coloring starts off, with
     * both speed spinners disabled.
     */
    private fun resetStoppageSpeedSelection() {
        selectedStoppage = 0
        selectedSpeed = 0
        selectedSpeedRange = 0

        chkStoppage.isChecked = true
        spnrStoppage.isEnabled = true
        chkSpeed.isChecked = false
        spnrSpeedRange.isEnabled = false
        spnrSpeed.isEnabled = false
    }

    /**
     * Styles the pie as a half ring of speed steps and makes this activity its selection listener,
     * then stops playback, highlights the current speed and opens the controller.
     */
    private fun initPieChart() {
        pieChart.setTouchEnabled(true)
        pieChart.isRotationEnabled = false
        // A 180-degree sweep starting at 180 degrees draws a half circle; rotation is off so the
        // slices stay in place.
        pieChart.maxAngle = 180f
        pieChart.holeRadius = 52f
        pieChart.rotationAngle = 180f
        pieChart.description.isEnabled = false
        pieChart.setDrawEntryLabels(false)
        pieChart.legend.isEnabled = false
        pieChart.setTransparentCircleRadius(0f)
        pieChart.setHoleColor(Color.TRANSPARENT)
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad)
        pieChart.setOnChartValueSelectedListener(this)

        tgPlay.isChecked = false
        updateSpeedController(iPlaySpeed - 1)
        openPlaybackControllerAndPadding(true)
    }

    /**
     * Shows or hides the controller and sets map padding so the route is framed between the
     * toolbar and the controller; needs mGoogleMap to be set.
     */
    private fun openPlaybackControllerAndPadding(isExpand: Boolean) {
        if (isExpand) {
            panelPlaybackController.visibility = View.VISIBLE
            btnMapSettings.visibility = View.VISIBLE
            // The padding waits for a layout pass, because the controller's height is only known
            // after it has been made visible.
            panelPlaybackController.post {
                mGoogleMap.setPadding(
                    0,
                    playbackToolbar.height + Utility.convertDpToPixel(8f, this@PlaybackActivity),
                    0,
                    panelPlaybackController.height - Utility.convertDpToPixel(80f, this@PlaybackActivity)
                )
            }
        } else {
            panelPlaybackController.visibility = View.GONE
            mGoogleMap.setPadding(
                0,
                playbackToolbar.height + Utility.convertDpToPixel(8f, this@PlaybackActivity),
                0,
                0
            )
        }
    }

    /**
     * Rebuilds the chart data every time, with six equal slices whose entry data is the speed step
     * 1 to 6.
     */
    private fun updateSpeedController(selectedPosition: Int) {
        pieChart.removeAllViews()
        val pieDataSet: PieDataSet
        val pieEntries: ArrayList<PieEntry> = arrayListOf()
        val list = arrayListOf<Int>()
        pieEntries.add(PieEntry(10f, 1))
        pieEntries.add(PieEntry(10f, 2))
        pieEntries.add(PieEntry(10f, 3))
        pieEntries.add(PieEntry(10f, 4))
        pieEntries.add(PieEntry(10f, 5))
        pieEntries.add(PieEntry(10f, 6))
        // Only the slice whose index equals selectedPosition gets the selected-speed color; all
        // others get the primary color.
        for (x in 0..pieEntries.size) {
            if (x == selectedPosition) list.add(
                ContextCompat.getColor(
                    this@PlaybackActivity, R.color.colorPlaybackSelectedSpeed
                )
            )
            else list.add(ContextCompat.getColor(this@PlaybackActivity, R.color.colorPrimary))
        }
        pieDataSet = PieDataSet(pieEntries, null)
        pieDataSet.colors = list
        val data = PieData()
        data.dataSet = pieDataSet
        data.setValueTextSize(20f)
        data.setValueTextColor(Color.WHITE)
        // Each slice shows the speed step stored as its entry data
        data.setValueFormatter(IValueFormatter { _, entry, _, _ -> entry.data.toString() })
        pieChart.data = data
        // Highlighting without calling the listener avoids re-entering onValueSelected from here.
        pieChart.highlightValue(selectedPosition, 0, false)
        pieChart.invalidate()
    }

    /**
     * Turns each path point into a colored point and a bounds entry; when the route switch and
     * speed filter are both on, range 0 colors points at or above the chosen speed red, other
     * ranges color points at or below it green, and the rest are blue.
     */
    private fun setPlaybackPath(pathData: ArrayList<PlaybackData.PathData>) {
        val list = arrayListOf<ColoredPathData>()
        latLngBounds = LatLngBounds.Builder()
        pathData.forEach {
            val speed = it.speed
            val angle = it.angle
            val vehicleStatus = Utility.getVehicleStatus(it.vehicleStatus)
            val latLngPoint = LatLng(it.lat, it.lng)
            if (switchPlaybackSettingsRoute.isChecked && chkSpeed.isChecked) {
                // With the chosen speed parsed as 60, range 0 colors a point at 70 red and one at
                // 50 blue, while another range colors 50 green and 70 blue.
                if (selectedSpeedRange == 0) {
                    if (speed >= speedArray[selectedSpeed].toInt()) {
                        list.add(ColoredPathData(latLngPoint, angle, Color.RED, vehicleStatus))
                    } else {
                        list.add(ColoredPathData(latLngPoint, angle, Color.BLUE, vehicleStatus))
                    }
                } else {
                    if (speed <= speedArray[selectedSpeed].toInt()) {
                        list.add(
                            ColoredPathData(
                                latLngPoint,
                                angle,
                                Color.GREEN,
                                vehicleStatus
                            )
                        )
                    } else {
                        list.add(ColoredPathData(latLngPoint, angle, Color.BLUE, vehicleStatus))
                    }
                }
            } else {
                // With the route switch or the speed filter off, the whole route is blue.
                list.add(ColoredPathData(latLngPoint, angle, Color.BLUE, vehicleStatus))
            }
            latLngBounds.include(latLngPoint)
        }
        // The same colored list feeds both the drawn polyline and the animated marker, so they
        // follow identical points.
        Utility.showPolyline(
            mGoogleMap, list
        )
        markerAnimation.addPathData(list)
        // LatLngBounds.Builder.build() throws when nothing was included, so a path without points
        // leaves the camera where it is. The 100 is edge padding in pixels.
        if (list.isNotEmpty()) mGoogleMap.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                latLngBounds.build(),
                100
            )
        )
    }

    /**
     * Adds one marker per stoppage, tags it with a fresh copy that also points back at the marker,
     * then applies the current filters.
     */
    private fun setPlaybackStoppage(stoppageData: ArrayList<PlaybackData.Stoppages>) {
        stoppageData.forEach {
            val latLngStoppage = LatLng(it.lat, it.lng)
            val title = it.title
            val duration = it.duration
            val dateTime = it.dateTime
            val delay = it.delay
            // The copy, not the received object, is shared between the marker tag and the
            // timeline, which reaches the marker through its marker field.
            val stoppageCopy = PlaybackData.Stoppages(
                it.category,
                it.subCategory,
                title,
                dateTime,
                duration,
                delay,
                it.lat,
                it.lng
            )
            val options = MarkerOptions()
            options.position(latLngStoppage)
                .title(title)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        ImageHelper.getStoppageFlag(
                            this@PlaybackActivity, it
                        )
                    )
                )
            val marker = mGoogleMap.addMarker(options)
            // Categories 0 and 4 anchor their icon at the bottom-left corner, all others at the
            // bottom center, so the icon's tip sits on the location.
            if (it.category == 0 || it.category == 4) {
                marker?.setAnchor(0.0f, 1.0f)
            } else {
                marker?.setAnchor(0.5f, 1.0f)
            }
            marker?.isVisible = true
            marker?.tag = stoppageCopy
            stoppageCopy.marker = marker as Marker
            alMarker.add(marker)
        }
        updateMarkerAndTimeLine()
    }

    /**
     * Fits the camera to the last built bounds when there is a path, rewinds the animation and
     * returns speed to step 4; initPieChart then stops playback and redraws the chart.
     */
    fun onPlaybackReset(v: View) {
        if (pathArray.isNotEmpty()) mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                latLngBounds.build(),
                100
            )
        )
        markerAnimation.reset()
        iPlaySpeed = 4
        initPieChart()
    }

    /**
     * Opening settings hides both panels and the controller and pauses playback.
     */
    fun onPlaybackSettings(v: View) {
        panelPlaybackStoppage.visibility = View.GONE
        panelPlaybackTimeline.visibility = View.GONE
        openPlaybackControllerAndPadding(false)
        tgPlay.isChecked = false
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun onPlaybackSettingsClose(v: View) {
        openPlaybackControllerAndPadding(true)
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Opens the duration dialog; its button and checkbox listeners are set again on each opening,
     * replacing the previous ones.
     */
    fun onPlaybackStoppageDialog(v: View) {
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
        layPlaybackStoppageDialog.visibility = View.VISIBLE
        btnStoppage.setOnClickListener {
            openPlaybackControllerAndPadding(true)
            // With the duration filter off the index falls back to 0, and updateMarkerAndTimeLine
            // then hides every stoppage outside categories 0 and 4.
            selectedStoppage = if (chkStoppage.isChecked) spnrStoppage.selectedItemPosition else 0
            tvPlaybackSettingsStoppage.text = ">= ${stoppagesArray[selectedStoppage]} Mins"
            layPlaybackStoppageDialog.visibility = View.GONE
            updateMarkerAndTimeLine()
        }
        chkStoppage.setOnCheckedChangeListener { _, isChecked ->
            setStoppageSelectionChange(isChecked)
        }
        // The spinner opens on the last applied duration.
        spnrStoppage.setSelection(selectedStoppage)
    }

    fun onStoppageDialogViewClick(v: View) {
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_EXPANDED
        layPlaybackStoppageDialog.visibility = View.GONE
    }

    /**
     * Opens the speed dialog; applying it stores the chosen range and speed, or -1 for both when
     * the filter is off, and redraws the path with the new colors.
     */
    fun onPlaybackSpeedDialog(v: View) {
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
        layPlaybackSpeedDialog.visibility = View.VISIBLE
        btnSpeed.setOnClickListener {
            openPlaybackControllerAndPadding(true)
            if (chkSpeed.isChecked) {
                selectedSpeedRange = spnrSpeedRange.selectedItemPosition
                selectedSpeed = spnrSpeed.selectedItemPosition
                tvPlaybackSettingsSpeed.setTextColor(Color.parseColor("#e3e3e4"))
                tvPlaybackSettingsSpeed.text =
                    "${speedRangeArray[selectedSpeedRange]} ${speedArray[selectedSpeed]}"
            } else {
                selectedSpeedRange = -1
                selectedSpeed = -1
                tvPlaybackSettingsSpeed.setTextColor(Color.RED)
                tvPlaybackSettingsSpeed.text = getString(R.string.no_speed)
            }
            layPlaybackSpeedDialog.visibility = View.GONE
            // Recolors the stored path, which also rebuilds latLngBounds and passes the new list
            // to markerAnimation.
            setPlaybackPath(pathArray)
        }
        chkSpeed.setOnCheckedChangeListener { buttonView, isChecked ->
            setSpeedSelectionChange(isChecked)
        }
        spnrSpeedRange.setSelection(selectedSpeedRange)
        spnrSpeed.setSelection(selectedSpeed)
    }

    fun onSpeedDialogViewClick(v: View) {
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_EXPANDED
        layPlaybackSpeedDialog.visibility = View.GONE
    }

    /**
     * The alert switch is read inside updateMarkerAndTimeLine for category 5 markers.
     */
    fun onPlaybackCheckAlert(v: View) {
        updateMarkerAndTimeLine()
    }

    /**
     * Shows or hides every route polyline held by Utility without redrawing them.
     */
    fun onPlaybackCheckRoute(v: View) {
        Utility.polylines.forEach {
            it.isVisible = switchPlaybackSettingsRoute.isChecked
        }
    }

    private fun setStoppageSelectionChange(isChecked: Boolean) {
        spnrStoppage.isEnabled = isChecked
    }

    private fun setSpeedSelectionChange(isChecked: Boolean) {
        spnrSpeed.isEnabled = isChecked
        spnrSpeedRange.isEnabled = isChecked
    }

    /**
     * Shows the map-type panel over the controller and pauses playback.
     */
    fun onMapSettingsClick(v: View) {
        layMapSetting.visibility = View.VISIBLE
        panelPlaybackController.visibility = View.VISIBLE
        bsPlaybackSettings.state = BottomSheetBehavior.STATE_COLLAPSED
        tgPlay.isChecked = false
    }

    /**
     * Tapping the highlighted slice again clears the highlight, so the chart is redrawn with the
     * current speed selected.
     */
    override fun onNothingSelected() {
        updateSpeedController(iPlaySpeed - 1)
    }

    /**
     * The slice's entry data becomes the new speed step; slice data 5, for example, gives
     * iPlaySpeed 5, so arrPlaySpeed[5] = 50 and slice index 4 is highlighted.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        iPlaySpeed = e?.data.toString().toInt()
        updateSpeedController(iPlaySpeed - 1)
        // Toggling off and back on runs performAnimation twice through onCheckedChanged,
        // restarting a running playback with the new speed.
        if (tgPlay.isChecked) {
            tgPlay.isChecked = false
            tgPlay.isChecked = true
        }
    }

    /**
     * At the end of playback the camera returns to the whole route, the animation rewinds and the
     * toggle is unchecked, which also stops the animation through onCheckedChanged.
     */
    override fun onPlaybackComplete() {
        if (pathArray.isNotEmpty()) mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                latLngBounds.build(),
                100
            )
        )
        markerAnimation.reset()
        tgPlay.isChecked = false
    }

    /**
     * A timeline row closes the timeline, opens the marker's info window and centers the map on
     * that stoppage.
     */
    override fun onStoppageTimelineClick(item: PlaybackData.Stoppages) {
        panelPlaybackTimeline.visibility = View.GONE
        item.marker?.showInfoWindow()
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(item.position()))
    }

}
