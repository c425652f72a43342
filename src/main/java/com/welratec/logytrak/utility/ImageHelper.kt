/*
 * Turns views, vehicle and stop data, and port readings into images for map markers and status
 * displays. Every function sits in the companion object and takes its own Context or Activity, so
 * calls share no state and need no order. The constructor's context is never read by them. The
 * snapshot functions render a View into an ARGB_8888 bitmap, and getBitmapFromView hands off to
 * the PixelCopy routine on one API level. The lookup functions map type names, category codes or
 * status values to drawable ids, turn stoppage icons into marker bitmaps through IconGenerator,
 * and tint port icons with a multiply color filter.
 */
package com.welratec.logytrak.utility

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.maps.android.ui.IconGenerator
import com.welratec.logytrak.R
import com.welratec.logytrak.model.PlaybackData

import java.util.Locale

class ImageHelper(val context: Context) {

    companion object {
        /**
         * The path is chosen by measuredHeight. A view with a measured height of zero or less is
         * measured with the WRAP_CONTENT values, laid out at the origin and drawn into a bitmap of
         * its measured size. A view already measured is drawn into a bitmap of its current width
         * and height. Any exception on either path returns the transparent_image resource decoded
         * as a bitmap instead.
         */
        fun getBitmapFromView(view: View, activity: Activity): Bitmap {
            return try {
                if (view.measuredHeight <= 0) {
                    view.measure(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val bitmap =
                        Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // Laying out first gives the view bounds equal to its measured size, so the
                    // draw call below has an area to paint into.
                    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                    view.draw(canvas)
                    bitmap
                } else {
                    val returnedBitmap =
                        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(returnedBitmap)
                    // The PixelCopy routine is called only on API level 26. On every other level
                    // the drawing cache is switched on, and its bitmap is painted onto the canvas
                    // before the view itself.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        getBitmapFromViewOreo(view, activity)
                    } else {
                        view.isDrawingCacheEnabled = true
                        val bgDrawable = BitmapDrawable(activity.resources, view.drawingCache)
                        bgDrawable.draw(canvas)
                    }
                    // Drawing the view last puts its content over whatever was painted from the
                    // drawing cache.
                    view.draw(canvas)
                    returnedBitmap
                }
            } catch (e: Exception) {
                BitmapFactory.decodeResource(activity.resources, R.drawable.transparent_image)
            }
        }

        /**
         * Copies the window's pixels under the view into a bitmap of the view's size. The view's
         * position in the window gives the source rectangle: a 200x100 view at (10, 50) yields
         * Rect(10, 50, 210, 150). PixelCopy fills the bitmap asynchronously. Its listener runs
         * through a Handler on the calling thread's looper and only logs on success.
         */
        fun getBitmapFromViewOreo(view: View, activity: Activity): Bitmap {
            lateinit var bitmap: Bitmap
            activity.window?.let { window ->
                bitmap = Bitmap.createBitmap(
                    view.width, view.height,
                    Bitmap.Config.ARGB_8888
                )
                // The two-element array receives the x then the y of the view's top-left corner in
                // window coordinates.
                val locationOfViewInWindow =
                    IntArray(2)
                view.getLocationInWindow(locationOfViewInWindow)

                try {
                    val rect =
                        Rect(
                            locationOfViewInWindow[0], locationOfViewInWindow[1],
                            locationOfViewInWindow[0] + view.width, locationOfViewInWindow[1] + view.height
                        )
                    PixelCopy.request(
                        window,
                        rect,
                        bitmap,
                        PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                            if (copyResult == PixelCopy.SUCCESS) {
                                Log.d("Bitmap", "Done!")
                            }
                        },
                        Handler()
                    )
                } catch (e: IllegalArgumentException) {
                    // PixelCopy may throw IllegalArgumentException, make sure to handle it
                    e.printStackTrace()
                }
            }
            return bitmap
        }

        /**
         * Builds a drawable name from the type and status, each lowercased with the default locale
         * and trimmed of every leading and trailing char up to space: type " Truck " with status
         * "Running" gives "v_map_truck_running". If getIdentifier returns 0, it retries
         * "v_map_default_" plus the status. If that also returns 0, it falls back to
         * v_map_default_nodata.
         */
        fun getMapVehicleImage(context: Context, vehicleType: String, vehicleStatus: String): Int {
            var imageName = "v_map_" + vehicleType.toLowerCase().trim { it <= ' ' } + "_" + vehicleStatus.toLowerCase().trim { it <= ' ' }
            var vehicleImage = context.resources.getIdentifier(
                imageName,
                "drawable",
                "com.transporty.transporty"
            )
            if (vehicleImage == 0) {
                imageName = "v_map_default_" + vehicleStatus.toLowerCase().trim { it <= ' ' }
                vehicleImage = context.resources.getIdentifier(
                    imageName,
                    "drawable",
                    "com.transporty.transporty"
                )
                if (vehicleImage != 0) {
                    return vehicleImage
                } else {
                    return R.drawable.v_map_default_nodata
                }
            }
            return vehicleImage
        }

        /**
         * The category picks the marker: 0 is start, 2 unauthorised, 4 end and 5 alert. Categories
         * 1 and 3 use subCategory 0 to 3 to choose visited, upcoming, missed or overstay, for a
         * stop or a delivery respectively. Any other combination leaves mark null, and mark!! then
         * throws NullPointerException.
         */
        fun getStoppageFlag(context: Context, item: PlaybackData.Stoppages): Bitmap {
            var mark: Bitmap? = null
            when (item.category) {
                0 -> mark = getBitmap(context, R.drawable.ic_marker_stoppage_start)
                1 -> {
                    when (item.subCategory) {
                        0 -> mark = getBitmap(context, R.drawable.ic_stop_visited)
                        1 -> mark = getBitmap(context, R.drawable.ic_stop_upcoming)
                        2 -> mark = getBitmap(context, R.drawable.ic_stop_missed)
                        3 -> mark = getBitmap(context, R.drawable.ic_stop_overstay)
                    }
                }
                2 -> mark = getBitmap(context, R.drawable.ic_stop_unauthorise)
                3 -> {
                    when (item.subCategory) {
                        0 -> mark = getBitmap(context, R.drawable.ic_delivery_visited)
                        1 -> mark = getBitmap(context, R.drawable.ic_delivery_upcoming)
                        2 -> mark = getBitmap(context, R.drawable.ic_delivery_missed)
                        3 -> mark = getBitmap(context, R.drawable.ic_delivry_overstay)
                    }
                }
                4 -> mark = getBitmap(context, R.drawable.ic_marker_stoppage_end)
                5 -> mark = getBitmap(context, R.drawable.ic_alert)
            }

            return mark!!
        }

        /**
         * Flag types 1 to 4 select unauthorised, missed stop, delivery overstay and stop overstay.
         * Any other value leaves mark null, so the !! throws NullPointerException.
         */
        fun getStoppageFlag(context: Context, flagType: Int): Bitmap {
            var mark: Bitmap? = null
            when (flagType) {
                1 -> mark = getBitmap(context, R.drawable.ic_stop_unauthorise)
                2 -> mark = getBitmap(context, R.drawable.ic_stop_missed)
                3 -> mark = getBitmap(context, R.drawable.ic_delivry_overstay)
                4 -> mark = getBitmap(context, R.drawable.ic_stop_overstay)
            }
            return mark!!
        }

        /**
         * Each call creates a fresh IconGenerator with the drawable as its background, so makeIcon
         * renders that drawable into a new bitmap.
         */
        private fun getBitmap(context: Context, id: Int): Bitmap {
            val markerIconFactory = IconGenerator(context)
            markerIconFactory.setBackground(ResourcesCompat.getDrawable(context.resources, id, null))

            return markerIconFactory.makeIcon()
        }

        /**
         * The port name is matched after lowercasing with the default locale, and unknown names
         * get ic_port_na. Statuses 0, 1 and 2 each get their own tint, and any other status gets
         * the same tint as 2. MULTIPLY scales every channel of the icon by the tint, so only light
         * areas of the icon take on the tint color.
         */
        fun getPortImage(context: Context, portName: String, portStatus: Int): Drawable {
            val portImage: Int

            when (portName.toLowerCase()) {
                "ignition" -> portImage = R.drawable.ic_port_ignition
                "ac" -> portImage = R.drawable.ic_port_ac
                "gps" -> portImage = R.drawable.ic_port_gps
                "door" -> portImage = R.drawable.ic_port_door
                "fuel" -> portImage = R.drawable.ic_port_fuel
                "power" -> portImage = R.drawable.ic_port_power
                else -> portImage = R.drawable.ic_port_na
            }

            val port = ContextCompat.getDrawable(context, portImage)
            when (portStatus) {
                0 -> port!!.colorFilter = PorterDuffColorFilter(
                    Color.parseColor("#ff3636"),
                    PorterDuff.Mode.MULTIPLY
                )
                1 -> port!!.colorFilter = PorterDuffColorFilter(
                    Color.parseColor("#20a54a"),
                    PorterDuff.Mode.MULTIPLY
                )
                2 -> port!!.colorFilter = PorterDuffColorFilter(
                    Color.parseColor("#8c8c8c"),
                    PorterDuff.Mode.MULTIPLY
                )
                else -> port!!.colorFilter = PorterDuffColorFilter(
                    Color.parseColor("#8c8c8c"),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            return port
        }

        /**
         * This string-status variant knows only ignition, gps and power, so names such as "ac" get
         * ic_port_na here. Lowercasing with Locale.ROOT keeps the matching independent of the
         * device language. "on" and "off" map to port_on and port_off. "--" and every other status
         * map to port_not_available.
         */
        fun getPortImage(context: Context, portName: String, portStatus: String): Drawable {
            val portImage: Int

            when (portName.toLowerCase(Locale.ROOT)) {
                "ignition" -> portImage = R.drawable.ic_port_ignition
                "gps" -> portImage = R.drawable.ic_port_gps
                "power" -> portImage = R.drawable.ic_port_power
                else -> portImage = R.drawable.ic_port_na
            }

            val port = ContextCompat.getDrawable(context, portImage)
            when (portStatus.toLowerCase(Locale.ROOT)) {
                "on" -> port!!.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.port_on),
                    PorterDuff.Mode.MULTIPLY
                )
                "off" -> port!!.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.port_off),
                    PorterDuff.Mode.MULTIPLY
                )
                "--" -> port!!.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.port_not_available),
                    PorterDuff.Mode.MULTIPLY
                )
                else -> port!!.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.port_not_available),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            return port
        }

        /**
         * Codes 0 to 7 each map to one of the 40-size status icons, and any unknown code shows the
         * same icon as code 3.
         */
        fun getVehicleStatusIcon(status: Int): Int {
            return when (status) {
                0 -> R.drawable.ic_undeploy_40
                1 -> R.drawable.ic_other_40
                2 -> R.drawable.ic_no_data_40
                3 -> R.drawable.ic_at_customer_40
                4 -> R.drawable.ic_at_plant_40
                5 -> R.drawable.ic_at_yard_40
                6 -> R.drawable.ic_intransit_40
                7 -> R.drawable.ic_back_to_plant_40
                else -> R.drawable.ic_at_customer_40
            }

        }
    }
}
