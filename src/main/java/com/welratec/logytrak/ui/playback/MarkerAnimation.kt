/*
 * Plays back a recorded route by moving one vehicle marker over a Google map, one ColoredPathData
 * point per timer tick. addPathData sets the points and draws the marker, performAnimation starts
 * or stops an Rx interval whose ticks are handled on the main thread, and reset or removeMarker
 * rewind it. The index iMarker, the interval's Disposable and the last heading are shared across
 * these calls. The index keeps its value through pause, restart and a new path until reset sets it
 * to 0.
 */
package com.welratec.logytrak.ui.playback

import android.content.Context
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.welratec.logytrak.model.ColoredPathData
import com.welratec.logytrak.utility.ImageHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MarkerAnimation(
    private val context: Context, private var mGoogleMap: GoogleMap, private val vehicleType: String
) {

    /**
     * The context passed in must implement this interface: onNext casts it when the index runs
     * past the last point, and any other context makes that cast throw.
     */
    interface OnPlaybackCompleteListener {
        fun onPlaybackComplete()
    }

    /**
     * Set on each tick to the point before the current one; because it is lateinit, reading it
     * before the first tick throws.
     */
    lateinit var previousLatLng: LatLng
    private lateinit var listener: OnPlaybackCompleteListener
    /**
     * Index into pathData of the point the marker shows; each tick adds one before reading, so the
     * first tick already shows point 1.
     */
    private var iMarker = 0
    private var marker: Marker? = null
    /**
     * Non-null only while an interval runs; pause sets it back to null so performAnimation can
     * start a new one.
     */
    private var disposable: Disposable? = null
    private var pathData = ArrayList<ColoredPathData>()
    /**
     * Last heading shown, kept so a tick with no usable angle and an unmoved position leaves the
     * marker facing the same way.
     */
    private var prevAngle = 0.0

    fun addPathData(pathData: ArrayList<ColoredPathData>) {
        this.pathData = pathData
        marker?.let {
            marker?.remove()
        }
        // Places the marker at the current index, not always at 0; a path without points gets no
        // marker.
        if (pathData.isEmpty()) return
        marker = mGoogleMap.addMarker(MarkerOptions().position(pathData[iMarker].latLng))
        marker?.setIcon(fromResource(ImageHelper.getMapVehicleImage(context, vehicleType, pathData[iMarker].vehicleStatus)))
        marker?.setAnchor(0.5f, 0.5f)
        marker?.rotation = pathData[iMarker].angle.toFloat()
    }

    fun performAnimation(isChecked: Boolean, markerSpeed: Long) {
        if (isChecked) {
            // Starts nothing when an interval already runs, so repeated calls cannot stack timers;
            // a new markerSpeed only takes effect after a pause and a restart.
            if (disposable == null) {
                Observable.interval(0, markerSpeed, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        override fun onNext(t: Long) {
                            iMarker++
                            if (iMarker < pathData.size) {
                                val angle = pathData[iMarker].angle
                                val latLng = pathData[iMarker].latLng
                                previousLatLng = pathData[iMarker - 1].latLng
                                // An angle of 0 or above 360 is treated as missing, and the
                                // heading is computed from the previous point instead, e.g. from
                                // (0,0) to (0,1) it is 90 degrees; equal points leave prevAngle
                                // unchanged.
                                if (angle == 0.0 || angle > 360) {
                                    if (previousLatLng != latLng) {
                                        prevAngle = SphericalUtil.computeHeading(previousLatLng, latLng)
                                    }
                                } else {
                                    prevAngle = angle
                                }
                                marker?.position = latLng
                                marker?.setIcon(
                                    fromResource(
                                        ImageHelper.getMapVehicleImage(
                                            context, vehicleType, pathData[iMarker].vehicleStatus
                                        )
                                    )
                                )
                                marker?.rotation = prevAngle.toFloat()
                                marker?.setAnchor(0.5f, 0.5f)
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(pathData[iMarker].latLng))
                            } else {
                                listener = context as OnPlaybackCompleteListener
                                listener.onPlaybackComplete()
                            }
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })
            }
        } else {
            pause()
        }
    }

    private fun pause() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * If pathData is empty, pathData[0] throws and the catch prints it, after the interval has
     * already been stopped.
     */
    fun reset() {
        try {
            pause()
            iMarker = 0
            marker?.position = pathData[0].latLng
            marker?.setIcon(
                fromResource(ImageHelper.getMapVehicleImage(context, vehicleType, pathData[iMarker].vehicleStatus))
            )
            marker?.setAnchor(0.5f, 0.5f)
            marker?.rotation = pathData[iMarker].angle.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rewinds first so the interval is disposed before the marker leaves the map.
     */
    fun removeMarker() {
        reset()
        marker?.remove()
    }
}
