package com.welratec.logytrak.ui.livetracking

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.welratec.logytrak.AppTestSupport.idleUntil
import com.welratec.logytrak.R
import com.welratec.logytrak.ui.main.MainActivity
import org.junit.Assert.assertEquals

/** The live tracking screen as a user reaches it: the bottom navigation's live tracking item. */
class LiveScreen(val main: MainActivity) {
    val fragment: LiveTrackingFragment
    val map: GoogleMap

    init {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_live_tracking
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.mainContainer) is LiveTrackingFragment }
        fragment = main.supportFragmentManager.findFragmentById(R.id.mainContainer) as LiveTrackingFragment
        var ready: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment).getMapAsync { ready = it }
        idleUntil { ready != null }
        map = ready!!
    }

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    /** The image of a marker: its drawable's name, or "cluster" for a drawn cluster count. */
    fun icon(marker: Marker) = marker.icon?.resourceId?.takeIf { it != 0 }?.let { main.resources.getResourceEntryName(it) } ?: "cluster"

    fun icons() = map.markers.map { icon(it) }.sorted()

    /**
     * Waits until the map shows these marker images (in any order), none of them one of the
     * [replaced] markers (so a new answer was drawn), and fails if it never does.
     */
    fun assertShows(vararg icons: String, replaced: Set<Marker> = emptySet()) {
        idleUntil { icons() == icons.sorted() && map.markers.none { it in replaced } }
        assertEquals(icons.sorted(), icons())
        assertEquals(emptyList<Marker>(), map.markers.filter { it in replaced })
    }

    fun selectTab(position: Int) = view<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()

    /** Opens a filter panel and picks the option with this label. */
    fun filter(panel: Int, option: String) {
        view<View>(panel).performClick()
        val options = view<RecyclerView>(R.id.rvFilterOption)
        idleUntil { (0 until options.childCount).any { options.getChildAt(it).findViewById<TextView>(R.id.tvFilterName).text == option } }
        (0 until options.childCount).map { options.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvFilterName).text == option }.performClick()
    }

    companion object {
        // The seed's vehicles that get a marker: a tanker and a trailer have no own icons and show the default ones
        const val RUNNING_TRUCK = "v_map_truck_running"
        const val STOPPED_TRUCK = "v_map_truck_stop"
        const val STOPPED_TANKER = "v_map_default_stop"
        const val INACTIVE_TRAILER = "v_map_default_inactive"
    }
}
