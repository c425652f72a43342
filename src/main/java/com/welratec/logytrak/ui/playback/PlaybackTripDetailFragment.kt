/*
 * Renders one playback trip as a row: its start and end places and times, a status label with its
 * background, and a selection bar. The trip and the selected id are read from the fragment
 * arguments, and the time format comes from a stored preference. Tapping the row while the network
 * is connected shows the bar and posts the trip on the default EventBus; without a connection it
 * calls noInternetAvailable.
 */
package com.welratec.logytrak.ui.playback

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseFragment
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.PlaybackTripData
import com.welratec.logytrak.utility.DateUtility
import com.welratec.logytrak.utility.NetworkMonitor
import com.welratec.logytrak.utility.Utility
import org.greenrobot.eventbus.EventBus

/**
 * One trip row. It shows the selection bar when selectedTripId matches this trip. Both values are
 * kept in the arguments, so the fragment manager can build the row again when the activity is
 * recreated.
 */
class PlaybackTripDetailFragment() : BaseFragment() {

    /**
     * The trip must be Serializable for putSerializable, and these keys must match the ones the
     * getters below read.
     */
    constructor(playbackTripData: PlaybackTripData, selectedTripId: Int) : this() {
        arguments = Bundle().apply {
            putSerializable("playbackTripData", playbackTripData)
            putInt("selectedTripId", selectedTripId)
        }
    }

    /**
     * Read anew from the arguments on each access; requireArguments throws if the arguments were
     * never set.
     */
    private val playbackTripData get() = requireArguments().getSerializable("playbackTripData") as PlaybackTripData
    private val selectedTripId get() = requireArguments().getInt("selectedTripId")

    private lateinit var helper: PreferenceImpl

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_playback_trip_detail
    }

    override fun populateItem(itemView: View, savedInstanceState: Bundle?) {

        // Throws here if the fragment has no context.
        val context = context!!

        // The cast requires DataManager's preference to be a PreferenceImpl, whose getString
        // supplies the stored time format used below.
        this.helper = DataManager.getInstance(context).preference as PreferenceImpl

        if (selectedTripId == playbackTripData.tripId) {
            requireView().findViewById<View>(R.id.viewSelectedTrip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.viewSelectedTrip).visibility = View.GONE
        }

        itemView.findViewById<AppCompatTextView>(R.id.tvTripStartLocation).text = playbackTripData.startLocation
        itemView.findViewById<AppCompatTextView>(R.id.tvTripEndLocation).text = playbackTripData.endLocation
        // The pattern is the fixed date part "dd MMM yyyy" followed by whatever pattern
        // Utility.getUserTimeFormat returns for the stored timeFormat value.
        itemView.findViewById<AppCompatTextView>(R.id.tvTripStartLocationTime).text =
            DateUtility.getFormatDate(
                "dd MMM yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                playbackTripData.startTime
            )

        // An end time of 0 or less is treated as not yet ended and leaves the end time blank.
        if (playbackTripData.endTime > 0) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTripEndLocationTime).text =
                DateUtility.getFormatDate(
                    "dd MMM yyyy ${Utility.getUserTimeFormat(helper.getString("timeFormat"))}",
                    playbackTripData.endTime
                )
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.tvTripEndLocationTime).text = ""
        }

        // Status 0 shows auto completed, 2 shows force completed, and any other value, including
        // unknown ones, shows running.
        if (playbackTripData.tripStatus == 0) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).text = context.getString(R.string.auto_completed)
            // The getDrawable overload that takes a theme, passed null here, exists from API 21;
            // older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background = resources.getDrawable(R.drawable.bg_auto_completed_trip_status, null)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background =
                    resources.getDrawable(R.drawable.bg_auto_completed_trip_status)
            }
        } else if (playbackTripData.tripStatus == 2) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).text = context.getString(R.string.force_completed)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background = resources.getDrawable(R.drawable.bg_force_completed_trip_status, null)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background =
                    resources.getDrawable(R.drawable.bg_force_completed_trip_status)
            }
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).text = context.getString(R.string.running)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background = resources.getDrawable(R.drawable.bg_running_trip_status, null)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvTripStatus).background = resources.getDrawable(R.drawable.bg_running_trip_status)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.layPlaybackTrip).setOnClickListener {
            // Connectivity is checked before posting, so a tap while offline neither marks the row
            // nor posts the trip.
            with(NetworkMonitor(context)) {
                if (this.isConnected()) {
                    // Only this row's bar is shown here; nothing in this fragment hides the bar on
                    // other rows.
                    requireView().findViewById<View>(R.id.viewSelectedTrip).visibility = View.VISIBLE
                    EventBus.getDefault().post(playbackTripData)
                } else {
                    noInternetAvailable()
                }
            }
        }
    }
}
