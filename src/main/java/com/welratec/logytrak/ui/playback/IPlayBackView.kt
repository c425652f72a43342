/*
 * Methods a playback view implements: it takes nullable trip lists and playback data, and returns
 * a pair of nullable calendars.
 */
package com.welratec.logytrak.ui.playback

import com.welratec.logytrak.base.IBaseView
import com.welratec.logytrak.model.PlaybackData
import com.welratec.logytrak.model.PlaybackTripData
import java.util.Calendar

interface IPlayBackView : IBaseView {
    fun setPlaybackTrip(list: ArrayList<PlaybackTripData>?)
    fun setPlayBackData(data: PlaybackData?)
    fun getDateRange(): Pair<Calendar?, Calendar?>
}
