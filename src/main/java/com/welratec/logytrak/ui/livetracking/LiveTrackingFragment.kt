/*
 * Shows a live map of vehicles that refreshes every 30 seconds: a repeating timer asks
 * LiveTrackingPresenter for data, and the results come back through the ILiveTrackingView
 * callbacks setApiData and setGeoFenceData. Each response updates per-vehicle tables of previous
 * and current records, is filtered first by trip status and then by vehicle status, and is handed
 * to a ClusterManager that draws the markers. The tabs choose the vehicle status code sent to the
 * server, while the two status panels filter the received list locally through a shared option
 * list. Map type, traffic and cluster choices are stored in PreferenceImpl and reapplied on
 * resume. The timer is started in onResume and disposed in onPause.
 */
package com.welratec.logytrak.ui.livetracking

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.pengrad.mapscaleview.MapScaleView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.welratec.logytrak.R
import com.welratec.logytrak.adapter.LiveTrackingFilterOptionAdapter
import com.welratec.logytrak.adapter.VehicleAdapter
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.base.BaseRecyclerAdapter
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.GeoFenceData
import com.welratec.logytrak.model.LiveTrackingData
import com.welratec.logytrak.model.LiveTrackingFilterOptionItem
import com.welratec.logytrak.ui.vehicledetail.VehicleDetailActivity
import com.welratec.logytrak.utility.CustomClusterRender
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import com.welratec.logytrak.widget.BaseRecyclerView
import com.welratec.logytrak.widget.CheckBoxWithNoEvent
import com.welratec.logytrak.widget.MyRadioGroup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Hashtable
import java.util.concurrent.TimeUnit

/**
 * The fragment is its own listener for map, cluster, tab, click, radio group and checkbox events,
 * so every listener registered in populateItem and onMapReady calls back into this one instance.
 */
class LiveTrackingFragment : BaseFragment(), OnMapReadyCallback, ILiveTrackingView,
    ClusterManager.OnClusterClickListener<LiveTrackingData>,
    ClusterManager.OnClusterItemClickListener<LiveTrackingData>,
    View.OnClickListener, BaseRecyclerAdapter.RecyclerClick<LiveTrackingFilterOptionItem>,
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, MyRadioGroup.OnCheckedChangedListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Loaded from string arrays in populateItem; getFilterData pairs each title with the color at
     * the same index, so these arrays must not be longer than tripStatusColor (3 entries) and
     * vehicleStatusColor (4 entries).
     */
    private lateinit var mTripStatusTitle: Array<String>
    private lateinit var mVehicleStatusTitle: Array<String>
    private lateinit var helper: PreferenceImpl
    /**
     * Local filter codes set by getFilterOptionValue from the picked row; -1 means no filtering on
     * that status.
     */
    private var mTripStatusValue = -1
    private var mVehicleStatusValue = -1
    /**
     * Status code sent with every server request; onTabSelected sets it from the tab position and
     * -1 is the first tab's value.
     */
    private var vehicleStatusAt = -1
    private lateinit var mLiveTrackingFilterOptionAdapter: LiveTrackingFilterOptionAdapter
    private var mMapFragment: SupportMapFragment? = null
    var mGoogleMap: GoogleMap? = null
    private var mClusterManager: ClusterManager<LiveTrackingData>? = null
    private lateinit var clusterRenderer: CustomClusterRender
    private var mLatLngBoundsBuilder: LatLngBounds.Builder? = null
    /**
     * alLiveTrackingData is the full list from the latest response; alFilterData is the result of
     * the trip-status pass and the input of the vehicle-status pass.
     */
    private lateinit var alLiveTrackingData: ArrayList<LiveTrackingData>
    private lateinit var alFilterData: ArrayList<LiveTrackingData>
    /**
     * Both tables are keyed by vehicleId; setApiData copies current into previous and then
     * overwrites current, so previous holds the record from the prior response.
     */
    private lateinit var mPreviousLiveTrackingData: Hashtable<Int, LiveTrackingData>
    private lateinit var mCurrentLiveTrackingData: Hashtable<Int, LiveTrackingData>
    /**
     * Overlays created by drawGeoFence; each setGeoFenceData call empties these lists before
     * drawing again.
     */
    private val alGeoCircle: ArrayList<Circle> = ArrayList()
    private val alGeoPolyLine: ArrayList<Polyline> = ArrayList()
    private val alGeoPolyGon: ArrayList<Polygon> = ArrayList()
    /**
     * Colors are chosen by row index for the filter options, and index 0 is the panel background
     * set in populateItem.
     */
    private val tripStatusColor = arrayListOf<String>("#0fa9f1", "#20a54a", "#ff3636")
    private val vehicleStatusColor = arrayListOf<String>("#0fa9f1", "#20a54a", "#ff3636", "#48a2ff")
    private lateinit var presenter: LiveTrackingPresenter
    /**
     * Handle of the polling subscription; onPause disposes it and onTabSelected restarts polling
     * only when it is non-null.
     */
    private var mTimeDispose: Disposable? = null
    /**
     * Passed to the presenter on the first tick after resume or a tab change, then cleared inside
     * the timer so later ticks send false.
     */
    private var isFirstTimeLiveTracking = false
    private lateinit var tvTotalVehicleCount: TextView
    /**
     * Visibility applied to each geofence overlay when it is added, read from the "isGeofenceOn"
     * preference.
     */
    private var isGeoFenceChecked: Boolean = true
    /**
     * Last list given to updateGoogleMapMarker; DynamicallyAddMarker re-adds only the entries of
     * this list that lie in the visible bounds.
     */
    private lateinit var alVisibleRegionData: ArrayList<LiveTrackingData>
    /**
     * Becomes true after the first automatic camera fit so later refreshes do not move the camera;
     * onTabSelected resets it.
     */
    var isZoom = false
    /**
     * Set by onResume and onTabSelected so the next timer start shows the loading indicator, and
     * cleared by the next setApiData.
     */
    private var isTabSelected: Boolean = true

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_live_tracking
    }

    /**
     * Creates the collections, presenter and preference helper, colors both status panels, wires
     * every listener and requests the map; helper is assigned here before initializeMap because
     * onMapReady reads it.
     */
    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {
        tvTotalVehicleCount = itemView.findViewById<AppCompatTextView>(R.id.tvTotalVehicle)
        alLiveTrackingData = ArrayList()
        alFilterData = ArrayList()
        mPreviousLiveTrackingData = Hashtable()
        mCurrentLiveTrackingData = Hashtable()
        alVisibleRegionData = ArrayList()
        presenter = LiveTrackingPresenter(DataManager.getInstance(requireContext()), this)
        helper =
            DataManager.getInstance(
                requireContext()
            ).getPreference() as PreferenceImpl
        val panelTripStatus: ConstraintLayout = requireView().findViewById(R.id.panelTripStatus)
        // The panel backgrounds must be GradientDrawable instances, otherwise these casts throw
        // ClassCastException.
        val tripStatusBackground: GradientDrawable =
            panelTripStatus.background as GradientDrawable
        tripStatusBackground.setColor(Color.parseColor(tripStatusColor[0]))
        val panelVehicleStatus: ConstraintLayout =
            requireView().findViewById(R.id.panelVehicleStatus)
        val vehicleStatusBackground = panelVehicleStatus.background as GradientDrawable
        vehicleStatusBackground.setColor(Color.parseColor(vehicleStatusColor[0]))
        // Makes the cluster-related views visible when the screen opens.
        val clusterGroup: Group = requireView().findViewById(R.id.clusterGroup)
        clusterGroup.visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.panelTripStatus).setOnClickListener(this)
        requireView().findViewById<View>(R.id.panelVehicleStatus).setOnClickListener(this)
        requireView().findViewById<View>(R.id.panelFilter).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btnMapSettings).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        requireView().findViewById<MyRadioGroup>(R.id.layMapSettings)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkTraffic)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkCluster)
            .setOnCheckedChangeListener(this)

        mTripStatusTitle = resources.getStringArray(R.array.live_tracking_trip_status_filter)
        mVehicleStatusTitle = resources.getStringArray(R.array.live_tracking_vehicle_status_filter)
        mLiveTrackingFilterOptionAdapter = LiveTrackingFilterOptionAdapter()
        mLiveTrackingFilterOptionAdapter.setOnItemClickListener(this)
        // The filter list is shared by both status panels; onClick fills it with trip or vehicle
        // options before showing it.
        requireView().findViewById<BaseRecyclerView>(R.id.rvFilterOption).layoutManager =
            LinearLayoutManager(
                mBaseActivity
            )
        requireView().findViewById<BaseRecyclerView>(R.id.rvFilterOption).adapter =
            mLiveTrackingFilterOptionAdapter
        initializeMap()
        initTabLayout(itemView)
        // Tapping viewMapSettings hides the settings layout that btnMapSettings opens.
        requireView().findViewById<View>(R.id.viewMapSettings).setOnClickListener {
            val layMapSetting: View =
                requireView().findViewById(R.id.layMapSetting)
            layMapSetting.visibility = View.GONE
        }

        // Applies the same font to the map settings checkboxes and radio buttons.
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkTraffic).typeface =
            ResourcesCompat.getFont(
                requireContext(),
                R.font.raleway_medium
            )
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkCluster).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.raleway_medium)
        requireView().findViewById<AppCompatRadioButton>(R.id.rbtnNormal).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.raleway_medium)
        requireView().findViewById<AppCompatRadioButton>(R.id.rbtnHybrid).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.raleway_medium)
        requireView().findViewById<AppCompatRadioButton>(R.id.rbtnSatellite).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.raleway_medium)
        requireView().findViewById<AppCompatRadioButton>(R.id.rbtnTerrain).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.raleway_medium)
        requireView().findViewById<AppCompatImageButton>(R.id.btnSearch)
            .setOnClickListener {
                showSearch()
            }
    }

    /**
     * Checks the radio button for the stored "mapType" (default 1); codes 1 to 4 match those
     * written by onCheckedChange, and any other stored value leaves every button unchecked because
     * onResume unchecks all first.
     */
    private fun selectMapSettingType() {
        when (helper.getInt("mapType", 1)) {
            1 -> {
                val rbtnNormal: AppCompatRadioButton =
                    requireView().findViewById(R.id.rbtnNormal)
                rbtnNormal.isChecked = true
            }
            2 -> {
                val rbtnSatellite: AppCompatRadioButton =
                    requireView().findViewById(R.id.rbtnSatellite)
                rbtnSatellite.isChecked = true
            }
            3 -> {
                val rbtnTerrain: AppCompatRadioButton =
                    requireView().findViewById(R.id.rbtnTerrain)
                rbtnTerrain.isChecked = true
            }
            4 -> {
                val rbtnHybrid: AppCompatRadioButton =
                    requireView().findViewById(R.id.rbtnHybrid)
                rbtnHybrid.isChecked = true
            }
        }
    }

    /**
     * map_container must hold a SupportMapFragment, otherwise the !! throws; the map arrives later
     * in onMapReady.
     */
    private fun initializeMap() {
        mMapFragment =
            getChildFragmentManager().findFragmentById(R.id.map_container) as SupportMapFragment?
        mMapFragment!!.getMapAsync(this)
    }

    /**
     * Adds one tab per title in array order, and that order defines the positions mapped in
     * onTabSelected.
     */
    private fun initTabLayout(rootView: View) {
        for (title in resources.getStringArray(R.array.live_tracking_tab_title)) {
            rootView.findViewById<TabLayout>(R.id.tabLayout).addTab(
                rootView.findViewById<TabLayout>(R.id.tabLayout).newTab()
                    .setText(title)
            )
        }
    }

    /**
     * Stores the map, applies the saved type and builds the cluster manager and renderer. It
     * writes true to both "isClusterOn" and "isGeofenceOn" each time, so the cluster checkbox
     * below is always restored as checked.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        Utility.setMapType(requireContext(), mGoogleMap)
        helper.setBoolean("isClusterOn", true)
        helper.setBoolean("isGeofenceOn", true)

        mClusterManager =
            ClusterManager<LiveTrackingData>(
                context,
                mGoogleMap
            )
        mLatLngBoundsBuilder = LatLngBounds.Builder()
        // Top padding equal to the toolbar height keeps camera fits and controls below the
        // toolbar.
        mGoogleMap!!.setPadding(
            0,
            requireView().findViewById<ConstraintLayout>(R.id.panelToolbar).height,
            0,
            0
        )
        // Marker taps go to the cluster manager, which dispatches them to onClusterClick or
        // onClusterItemClick.
        mGoogleMap!!.setOnMarkerClickListener(mClusterManager!!)

        mGoogleMap!!.setOnCameraIdleListener(mClusterManager!!)
        clusterRenderer = CustomClusterRender(
            mBaseActivity,
            mGoogleMap,
            mClusterManager!!
        )
        mClusterManager!!.renderer = clusterRenderer
        mClusterManager!!.setOnClusterClickListener(this)
        mClusterManager!!.setOnClusterItemClickListener(this)
        // GoogleMap keeps a single idle listener, so this one takes over from the cluster manager
        // set above; on each idle it reloads markers for the visible bounds and updates the scale
        // bar with the current zoom and center latitude.
        mGoogleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                DynamicallyAddMarker().execute(mGoogleMap?.projection?.visibleRegion?.latLngBounds)
                requireView().findViewById<MapScaleView>(R.id.mapScaleView)
                    .update(mGoogleMap?.cameraPosition?.zoom!!, mGoogleMap?.cameraPosition?.target?.latitude!!)
            }
        })
        // Restores the traffic checkbox from "isTrafficLayerON" (default true) and then enables
        // traffic to match it.
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkTraffic).isChecked =
            helper.getBoolean(
                "isTrafficLayerON", true
            )
        requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkCluster).isChecked =
            helper.getBoolean("isClusterOn", true)
        mGoogleMap?.isTrafficEnabled =
            requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkTraffic).isChecked
    }

    /**
     * The two status panels open the shared option list with trip or vehicle options, tapping the
     * panelFilter overlay closes it, and btnMapSettings opens the settings layout.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.panelTripStatus -> {
                val panelFilter: FrameLayout = requireView().findViewById(R.id.panelFilter)
                panelFilter.visibility = View.VISIBLE
                // The flag true builds trip options, which lets onItemClick know which panel the
                // picked row belongs to.
                mLiveTrackingFilterOptionAdapter.addAll(getFilterData(true))
                runLayoutAnimation()
            }
            R.id.panelVehicleStatus -> {
                val panelFilter: FrameLayout = requireView().findViewById(R.id.panelFilter)
                panelFilter.visibility = View.VISIBLE
                mLiveTrackingFilterOptionAdapter.addAll(getFilterData(false))
                runLayoutAnimation()
            }
            R.id.panelFilter -> {
                val panelFilter: FrameLayout = requireView().findViewById(R.id.panelFilter)
                panelFilter.visibility = View.GONE
            }
            R.id.btnMapSettings -> {
                val layMapSetting: View =
                    requireView().findViewById(R.id.layMapSetting)
                layMapSetting.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the opening animation, notifies the adapter so rows rebind, then schedules the
     * animation to play on the next layout pass.
     */
    private fun runLayoutAnimation() {
        val controller =
            AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.anim_live_tracking_filter_open
            )
        requireView().findViewById<BaseRecyclerView>(R.id.rvFilterOption).layoutAnimation =
            controller
        requireView().findViewById<BaseRecyclerView>(R.id.rvFilterOption).adapter!!
            .notifyDataSetChanged()
        requireView().findViewById<BaseRecyclerView>(R.id.rvFilterOption).scheduleLayoutAnimation()
    }

    /**
     * Builds one option per title with the color at the same index and a flag saying which filter
     * it belongs to; for example trip title index 2 gets tripStatusColor[2] and isFromTripFilter
     * true.
     */
    private fun getFilterData(tripData: Boolean): ArrayList<LiveTrackingFilterOptionItem> {
        val alLiveTrackingFilterOptionItem = ArrayList<LiveTrackingFilterOptionItem>()
        alLiveTrackingFilterOptionItem.clear()
        if (tripData) {
            for ((i, title) in mTripStatusTitle.withIndex()) {
                val liveTrackingFilterOptionItem =
                    LiveTrackingFilterOptionItem(title, tripStatusColor[i], true)
                alLiveTrackingFilterOptionItem.add(liveTrackingFilterOptionItem)
            }
        } else {
            for ((i, title) in mVehicleStatusTitle.withIndex()) {
                val liveTrackingFilterOptionItem =
                    LiveTrackingFilterOptionItem(title, vehicleStatusColor[i], false)
                alLiveTrackingFilterOptionItem.add(liveTrackingFilterOptionItem)
            }
        }
        return alLiveTrackingFilterOptionItem
    }

    /**
     * A null list changes nothing except isTabSelected. Vehicles missing from a response keep
     * their last entry in mCurrentLiveTrackingData.
     */
    override fun setApiData(alLiveTrackingData: java.util.ArrayList<LiveTrackingData>?) {
        if (isTabSelected) {
            isTabSelected = !isTabSelected
        }
        if (alLiveTrackingData != null) {
            // Keep a snapshot of the last positions so headings can be derived from movement
            mPreviousLiveTrackingData = Hashtable(mCurrentLiveTrackingData)
            // Overwrites each vehicle's current record with the new one, after the previous table
            // was taken as a copy.
            for (liveTrackingData: LiveTrackingData in alLiveTrackingData) {
                mCurrentLiveTrackingData[liveTrackingData.vehicleId] = liveTrackingData
            }
            this.alLiveTrackingData = alLiveTrackingData
            // The trip pass must run first because it sets alFilterData, which the vehicle pass
            // then filters; the markers shown are those from the second call.
            updateLiveTrackingDataOnMap(true)
            updateLiveTrackingDataOnMap(false)
            // The total counts the whole response, not the filtered lists.
            tvTotalVehicleCount.text = alLiveTrackingData.size.toString()
        }
    }

    /**
     * Stores the raw JSON under "geofenceData", reads the geofence visibility, converts each
     * fence's locations to a LatLng list and draws it. A null list stores the JSON but draws
     * nothing.
     */
    override fun setGeoFenceData(
        geoFenceData: java.util.ArrayList<GeoFenceData>?,
        jsonString: String
    ) {
        helper.setString("geofenceData", jsonString)
        alGeoCircle.clear()
        alGeoPolyLine.clear()
        alGeoPolyGon.clear()
        isGeoFenceChecked = helper.getBoolean("isGeofenceOn", true)
        if (geoFenceData != null) {
            for (data: GeoFenceData in geoFenceData) {
                val alLatLng = java.util.ArrayList<LatLng>()
                for (gf: GeoFenceData.GeoFenceLocation in data.geoFenceLocation) {
                    alLatLng.add(gf.position)
                }
                drawGeoFence(data, alLatLng)
            }

        }
    }

    /**
     * Draws one fence by geoType: 1 is a circle, 2 is a square outline, 3 is a polygon through all
     * points, and any other type draws nothing. Types 1 and 2 read alLatLng[0], so they need at
     * least one location. Nothing is added while the map is null.
     */
    private fun drawGeoFence(geoFence: GeoFenceData, alLatLng: java.util.ArrayList<LatLng>) {
        when (geoFence.geoType) {
            1 -> {
                // Circle radius is in meters, so geoArea is multiplied by 1000; for example
                // geoArea 0.5 gives a 500 m circle around the first point.
                val circleOptions: CircleOptions =
                    CircleOptions().center(alLatLng[0])
                        .radius(geoFence.geoArea * 1000).fillColor(Color.TRANSPARENT)
                        .strokeColor(Color.RED).strokeWidth(5f)
                var circle: Circle? = null
                if (mGoogleMap != null) {
                    circle = mGoogleMap!!.addCircle(circleOptions)
                }
                if (circle != null) {
                    circle.isVisible = isGeoFenceChecked
                    alGeoCircle.add(circle)
                }

            }
            2 -> {
                // Utility.getSquarePoint must return at least four corners; the outline repeats
                // list[0] as a fifth point so the polyline closes.
                val list: List<LatLng> =
                    Utility.getSquarePoint(alLatLng.get(0), geoFence.geoArea)
                val geoPolyline: PolylineOptions = PolylineOptions()
                geoPolyline.add(list[0])
                geoPolyline.add(list[1])
                geoPolyline.add(list[2])
                geoPolyline.add(list[3])
                geoPolyline.add(list[0])
                geoPolyline.color(Color.RED)
                geoPolyline.width(5f)
                var polyline: Polyline? = null
                if (mGoogleMap != null) {
                    polyline = mGoogleMap!!.addPolyline(geoPolyline)
                }
                if (polyline != null) {
                    polyline.isVisible = isGeoFenceChecked
                    alGeoPolyLine.add(polyline)
                }
            }
            3 -> {
                val polygon: PolygonOptions = PolygonOptions()
                polygon.fillColor(Color.TRANSPARENT).strokeColor(Color.RED).strokeWidth(5f)
                // All fence locations are used in order as polygon vertices; the map closes the
                // shape itself.
                polygon.addAll(alLatLng)
                var polygonLine: Polygon? = null
                if (mGoogleMap != null) {
                    polygonLine = mGoogleMap!!.addPolygon(polygon)
                }
                if (polygonLine != null) {
                    polygonLine.isVisible = isGeoFenceChecked

                    alGeoPolyGon.add(polygonLine)
                }
            }
            else -> {
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Maps the selected tab to the vehicle status requested from the server
        vehicleStatusAt = when (tab?.position) {
            0 -> {
                -1
            }
            1 -> {
                3
            }
            2 -> {
                4
            }
            3 -> {
                5
            }
            4 -> {
                7
            }
            5 -> {
                6
            }
            6 -> {
                0
            }
            7 -> {
                1
            }
            8 -> {
                2
            }
            else -> {
                // Positions outside 0 to 8 keep the current code.
                vehicleStatusAt
            }
        }
        // Resetting isZoom lets the next data refit the camera to the new tab's vehicles.
        isTabSelected = true
        isZoom = false

        // Polling restarts with the "Filter" action and the first-time flag only when a
        // subscription already exists; before the first onResume the tab choice is only recorded
        // and used when the timer starts.
        if (mTimeDispose != null) {
            mTimeDispose!!.dispose()
            isFirstTimeLiveTracking = true
            startLiveTrackingTimer("Filter")
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Fits the camera to every item in the tapped cluster with 100 px padding; returning true
     * consumes the tap so the default marker handling does not run.
     */
    override fun onClusterClick(cluster: Cluster<LiveTrackingData>?): Boolean {
        val mLatLngBoundsBuilder = LatLngBounds.Builder()
        for (item in cluster?.items!!) {
            mLatLngBoundsBuilder.include(item.position)
        }
        mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBoundsBuilder.build(), 100))
        return true
    }

    /**
     * Opens the vehicle detail screen with the tapped record as the "liveTrackingData" extra and
     * clears "subAction" first, only when NetworkMonitor reports a connection; otherwise it shows
     * the no-internet message. Returns true to consume the tap.
     */
    override fun onClusterItemClick(liveTrackingData: LiveTrackingData?): Boolean {
        if (NetworkMonitor(requireContext()).isConnected()) {
            helper.setString("subAction", "")
            val intent = Intent(mBaseActivity, VehicleDetailActivity::class.java)
            intent.putExtra("liveTrackingData", liveTrackingData)
            startActivity(intent)
        } else {
            noInternetAvailable()
        }
        return true
    }

    /**
     * A trip pick updates the trip label and color, sets mTripStatusValue and reruns both passes,
     * because the vehicle pass filters the trip result. A vehicle pick reruns only the vehicle
     * pass on the existing alFilterData. The return value of getFilterOptionValue is not used; its
     * effect is the stored field.
     */
    override fun onItemClick(position: Int, item: LiveTrackingFilterOptionItem) {
        if (item.isFromTripFilter) {
            val tvTripStatusLabel: AppCompatTextView = requireView().findViewById(R.id.tvTripStatusLabel)
            tvTripStatusLabel.text = item.filterOption
            val panelTripStatus: ConstraintLayout = requireView().findViewById(R.id.panelTripStatus)
            val tripStatusBackground: GradientDrawable =
                panelTripStatus.background as GradientDrawable
            tripStatusBackground.setColor(Color.parseColor(item.filterOptionBackgroundColor))
            getFilterOptionValue(true, position)
            updateLiveTrackingDataOnMap(true)
            updateLiveTrackingDataOnMap(false)
        } else {
            val tvVehicleStatusLabel: AppCompatTextView =
                requireView().findViewById(R.id.tvVehicleStatusLabel)
            tvVehicleStatusLabel.text = item.filterOption
            val panelVehicleStatus: ConstraintLayout =
                requireView().findViewById(R.id.panelVehicleStatus)
            val vehicleStatusBackground: GradientDrawable =
                panelVehicleStatus.background as GradientDrawable
            vehicleStatusBackground.setColor(Color.parseColor(item.filterOptionBackgroundColor))
            getFilterOptionValue(false, position)
            updateLiveTrackingDataOnMap(false)
        }
        // The option list closes after any pick.
        val panelFilter: FrameLayout = requireView().findViewById(R.id.panelFilter)
        panelFilter.visibility = View.GONE
    }

    /**
     * Restores checkboxes only when the map exists, unchecks every map type and checks the saved
     * one, reapplies the map type, then starts polling with the first-time flag and the "Open"
     * action.
     */
    override fun onResume() {
        super.onResume()
        isTabSelected = true
        if (mGoogleMap != null) {
            requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkTraffic).isChecked =
                helper.getBoolean(
                    "isTrafficLayerON", true
                )
            requireView().findViewById<CheckBoxWithNoEvent>(R.id.chkCluster).isChecked =
                helper.getBoolean("isClusterOn", true)
        }
        requireView().findViewById<MyRadioGroup>(R.id.layMapSettings).unCheckAll()
        selectMapSettingType()
        if (mGoogleMap != null) {
            Utility.setMapType(requireContext(), mGoogleMap)
        }
        isFirstTimeLiveTracking = true
        startLiveTrackingTimer("Open")
    }

    /**
     * Disposing stops the interval; mTimeDispose stays non-null, which lets a later tab selection
     * restart polling.
     */
    override fun onPause() {
        super.onPause()
        if (mTimeDispose != null) {
            mTimeDispose!!.dispose()
        }
    }

    /**
     * Stores map type codes 1 to 4, the same codes selectMapSettingType reads back, then applies
     * the stored type; other ids leave the stored value unchanged.
     */
    override fun onCheckedChange(checkedId: Int) {
        when (checkedId) {
            R.id.rbtnNormal -> helper.setInt("mapType", 1)
            R.id.rbtnSatellite -> helper.setInt("mapType", 2)
            R.id.rbtnTerrain -> helper.setInt("mapType", 3)
            R.id.rbtnHybrid -> helper.setInt("mapType", 4)
        }
        Utility.setMapType(requireContext(), mGoogleMap)
    }

    /**
     * The traffic choice is stored and applied only while the map exists. The cluster choice is
     * stored and both passes rerun so the markers are rebuilt.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.chkTraffic -> {
                if (mGoogleMap != null) {
                    helper.setBoolean("isTrafficLayerON", isChecked)
                    mGoogleMap!!.isTrafficEnabled =
                        helper.getBoolean("isTrafficLayerON")
                }
            }
            R.id.chkCluster -> {
                helper.setBoolean("isClusterOn", isChecked)
                updateLiveTrackingDataOnMap(true)
                updateLiveTrackingDataOnMap(false)
            }
        }
    }

    /**
     * true runs the trip-status filter and writes its count to tvTripStatusCount; false runs the
     * vehicle-status filter and writes to tvVehicleStatusCount. Either way the markers are
     * replaced with the result.
     */
    private fun updateLiveTrackingDataOnMap(isFromFilter: Boolean) {

        val alVehicleData = getVehicleDataByTripOrVehicleStatus(
            isFromFilter, if (isFromFilter) {
                mTripStatusValue
            } else {
                mVehicleStatusValue
            }
        )
        if (isFromFilter) {
            if (
                requireView().findViewById<AppCompatTextView>(R.id.tvTripStatusCount) != null
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTripStatusCount)
                    .text = alVehicleData.size.toString()
            }
        } else {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvVehicleStatusCount) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleStatusCount)
                    .text = alVehicleData.size.toString()
            }
        }
        updateGoogleMapMarker(
            alVehicleData
        )
    }

    /**
     * A trip pass with -1 uses the full list; any other value keeps records whose tripStatus
     * equals it. For example tripStatus values 1, 0, 1 with filter 1 keep two records. Either way
     * the result is also stored in alFilterData. A vehicle pass filters alFilterData by
     * vehicleStatus without changing alFilterData.
     */
    private fun getVehicleDataByTripOrVehicleStatus(
        isTripStatus: Boolean,
        filterOptionValue: Int
    ): ArrayList<LiveTrackingData> {
        return when (isTripStatus) {
            true -> {
                if (filterOptionValue == -1) {
                    alFilterData = alLiveTrackingData
                    alLiveTrackingData
                } else {
                    alFilterData = alLiveTrackingData.filter { liveTrackingData: LiveTrackingData ->
                        liveTrackingData.tripStatus == filterOptionValue
                    } as ArrayList<LiveTrackingData>
                    alFilterData
                }
            }
            false -> {
                if (filterOptionValue == -1) {
                    alFilterData
                } else {
                    alFilterData.filter { liveTrackingData: LiveTrackingData ->
                        liveTrackingData.vehicleStatus == filterOptionValue
                    } as ArrayList<LiveTrackingData>
                }
            }
        }
    }

    /**
     * Replaces all cluster items with the given list and keeps it for the idle-time reload.
     * Records whose vehicleStatusAt is 2 get no marker but still widen the camera bounds.
     */
    private fun updateGoogleMapMarker(alVehicleList: ArrayList<LiveTrackingData>) {
        mClusterManager?.clearItems()
        alVisibleRegionData = alVehicleList
        val mLatLngBoundsBuilder = LatLngBounds.Builder()
        for (liveTrackingItem in alVehicleList) {
            var liveTrackingItem = liveTrackingItem
            // Uses the stored current record's angle, not the item's. A vehicle missing from the
            // table gives null, which is not 0f, so no heading is derived for it.
            if (mCurrentLiveTrackingData[liveTrackingItem.vehicleId]?.angle == 0f) {
                liveTrackingItem = getNewLiveTrackingData(liveTrackingItem)
            }
            if (liveTrackingItem.vehicleStatusAt != 2) {
                mClusterManager?.addItem(liveTrackingItem)
            }
            mLatLngBoundsBuilder.include(LatLng(liveTrackingItem.lat, liveTrackingItem.lon))
        }
        mClusterManager?.cluster()
        // The size check matters because LatLngBounds.Builder.build() throws when nothing was
        // included.
        if (alVehicleList.size > 0) {
            mGoogleMap?.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                override fun onMapLoaded() {
                    // The camera fits with 200 px padding only once, until isZoom is reset, and
                    // not when the selected tab's text equals the no_data string; finishing or
                    // cancelling both set isZoom.
                    if (!isZoom) {
                        if (requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.text !=
                            getString(R.string.no_data)
                        ) {
                            mGoogleMap?.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    mLatLngBoundsBuilder.build(),
                                    200
                                ), object : GoogleMap.CancelableCallback {
                                    override fun onFinish() {
                                        isZoom = true
                                    }

                                    override fun onCancel() {
                                        isZoom = true
                                    }
                                })
                        }
                    }
                }
            })

        }
    }

    /**
     * Reloads markers for the visible bounds passed as params[0], which must be non-null. Items
     * from alVisibleRegionData inside the bounds are re-added, again skipping vehicleStatusAt 2,
     * and clustering runs in onPostExecute on the main thread.
     */
    private inner class DynamicallyAddMarker() :
        AsyncTask<LatLngBounds, Unit, Unit>() {
        override fun doInBackground(vararg params: LatLngBounds?) {
            mClusterManager?.clearItems()
            for (vehicleItem in alVisibleRegionData) {
                if (params[0]!!.contains(LatLng(vehicleItem.lat, vehicleItem.lon))) {
                    if (vehicleItem.vehicleStatusAt != 2) {
                        mClusterManager?.addItem(vehicleItem)
                    }
                }
            }
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            mClusterManager?.cluster()
        }
    }

    /**
     * Maps a picked row to a status code. Trip rows 0, 1 and 2 give -1, 1 and 0. Vehicle rows 0 to
     * 3 give -1, 0, 1 and 2. A position outside these keeps the previous value, which is returned.
     */
    private fun getFilterOptionValue(isTripFilterOption: Boolean, position: Int): Int {
        when (isTripFilterOption) {
            true -> {
                when (position) {
                    0 -> mTripStatusValue = -1
                    1 -> mTripStatusValue = 1
                    2 -> mTripStatusValue = 0
                }
                return mTripStatusValue
            }
            false -> {
                when (position) {
                    0 -> mVehicleStatusValue = -1
                    1 -> mVehicleStatusValue = 0
                    2 -> mVehicleStatusValue = 1
                    3 -> mVehicleStatusValue = 2
                }
                return mVehicleStatusValue
            }
        }
    }

    /**
     * Shows loading when isTabSelected is set, then polls. The interval fires at once and then
     * every 30000 ms. Each tick calls the presenter with the current vehicleStatusAt, the
     * first-time flag and the action, so tab changes reach the next request without a restart. The
     * results are delivered through setApiData, not through this stream.
     */
    private fun startLiveTrackingTimer(action: String?) {
        if (isTabSelected)
            showLoading()
        mTimeDispose =
            Observable
                .interval(0, 30000, TimeUnit.MILLISECONDS)
                .flatMap { aLong ->
                    presenter.getLiveTrackingData(
                        vehicleStatusAt,
                        isFirstTimeLiveTracking,
                        action
                    )
                    // Cleared after the request, so only the first tick of each start sends true.
                    isFirstTimeLiveTracking = false
                    Log.d("Timer", "Timer Running")
                    Observable.just(aLong)
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    // Derives a heading from the previous and current positions when no angle is reported
    private fun getNewLiveTrackingData(liveTrackingData: LiveTrackingData): LiveTrackingData {
        // A heading is derived only when the vehicle is in both tables. If it moved,
        // computeHeading gives degrees clockwise from north, for example 90 for a move due east.
        // If it did not move, the previous angle is kept. The angle is written into the record
        // itself and back into the current table.
        if (mPreviousLiveTrackingData.containsKey(liveTrackingData.vehicleId)) {
            if (mCurrentLiveTrackingData.containsKey(liveTrackingData.vehicleId)) {
                val source =
                    LatLng(
                        mPreviousLiveTrackingData[liveTrackingData.vehicleId]!!.lat,
                        mPreviousLiveTrackingData[liveTrackingData.vehicleId]!!.lon
                    )
                val destination = LatLng(
                    mCurrentLiveTrackingData[liveTrackingData.vehicleId]!!.lat,
                    mCurrentLiveTrackingData[liveTrackingData.vehicleId]!!.lon
                )
                val angle: Float
                if (SphericalUtil.computeDistanceBetween(source, destination) > 0) {
                    angle = SphericalUtil.computeHeading(source, destination).toFloat()
                } else {
                    angle = mPreviousLiveTrackingData[liveTrackingData.vehicleId]!!.angle
                }
                liveTrackingData.angle = angle
                mCurrentLiveTrackingData[liveTrackingData.vehicleId] = liveTrackingData
            }
        }
        return liveTrackingData
    }

    /**
     * Opens a full-screen search over the complete unfiltered list. Each text change filters the
     * adapter; when nothing matches and the text is not empty, the list is swapped for the no-data
     * message. Both listeners return false so SearchView keeps its default handling.
     */
    private fun showSearch() {
        val dialog = AppCompatDialog(requireActivity(), R.style.FullScreenDialog)
        dialog.setContentView(R.layout.search_dialog_layout)
        val adapter = VehicleAdapter(requireContext())
        adapter.addAll(alLiveTrackingData)
        dialog.findViewById<RecyclerView>(R.id.rvItem)!!.adapter = adapter
        dialog.findViewById<SearchView>(R.id.searchView)!!
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(searchText: String): Boolean {
                    adapter.filter.filter(searchText, object : Filter.FilterListener {
                        override fun onFilterComplete(searchTextCount: Int) {
                            if (searchTextCount == 0 && searchText != "") {
                                dialog.findViewById<RecyclerView>(R.id.rvItem)!!.visibility = View.GONE
                                dialog.findViewById<TextView>(R.id.tv_no_data)!!.visibility =
                                    View.VISIBLE
                            } else {
                                dialog.findViewById<RecyclerView>(R.id.rvItem)!!.visibility =
                                    View.VISIBLE
                                dialog.findViewById<TextView>(R.id.tv_no_data)!!.visibility = View.GONE
                            }
                        }
                    })
                    return false
                }
            })

        // A picked vehicle opens its detail screen and closes the dialog only while connected;
        // otherwise the dialog stays open and the no-internet message is shown.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.RecyclerClick<LiveTrackingData> {
            override fun onItemClick(position: Int, item: LiveTrackingData) {
                if (NetworkMonitor(requireContext()).isConnected()) {
                    helper.setString("subAction", "")
                    val intent = Intent(mBaseActivity, VehicleDetailActivity::class.java)
                    intent.putExtra("liveTrackingData", item)
                    startActivity(intent)
                    dialog.dismiss()
                } else {
                    noInternetAvailable()
                }
            }
        })
        dialog.show()
    }
}
