/*
 * Groups the app's Android helpers in a companion object, so they are called as Utility.x without
 * an instance. Most are stateless, but two pieces of state are shared: the list of polylines drawn
 * on a map and one looping MediaPlayer. Several helpers read the JSON stored under
 * "restrictScreenRights" through DataManager and decode it with Gson into ScreenRightsItem
 * entries. Only entries with isView set become drawer items or a positive answer. showPolyline and
 * removePolyLines share the polyline list, so each new path replaces the last one;
 * startMediaPlayer and stopMediaPlayer share the single player. The remaining helpers map codes to
 * localized labels and convert colors, units and dimensions.
 */
package com.welratec.logytrak.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welratec.logytrak.R
import com.welratec.logytrak.base.BaseActivity
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.model.ColoredPathData
import com.welratec.logytrak.model.DrawerItem
import com.welratec.logytrak.model.ScreenRightsItem
import com.welratec.logytrak.ui.main.MainActivity

import java.lang.reflect.Type
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.cos
import kotlin.math.sin

class Utility {
    companion object {
        /**
         * Hex color strings for Color.parseColor; the eight-digit form carries an alpha byte
         * before the RGB bytes.
         */
        const val TRIP_DETAIL = "#e623222c"
        const val DASHBOARD_STATUS_COLOR = "#555467"

        @SuppressLint("ObsoleteSdkInt")
        fun changeStatusBarColor(mActivity: BaseActivity?, color: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mActivity != null) {
                    mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
                mActivity?.window?.statusBarColor = Color.parseColor(color)
            }
        }

        /**
         * Returns true only when Play Services reports SUCCESS. On any other code it returns false
         * after showing either the platform's resolution dialog (user-fixable errors) or a short
         * toast. The context must be an Activity for the dialog path, because it is cast before
         * getErrorDialog is called.
         */
        fun isGooglePlayServiceInstalled(context: Context): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val errorCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
            if (errorCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(errorCode)) {
                    googleApiAvailability.getErrorDialog(context as Activity, errorCode, 9000)?.show()
                } else {
                    Toast.makeText(context, "This device is not supported", Toast.LENGTH_SHORT).show()
                }
                return false
            }
            return true
        }

        /**
         * A getter, so each read builds a fresh Calendar in the default time zone with English
         * locale rules; callers never share or mutate one instance.
         */
        val userCalendar: Calendar
            get() = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH)

        /**
         * Uses the default time zone and locale, unlike userCalendar, which fixes the locale to
         * English.
         */
        fun toCalendar(date: Date): Calendar {
            val cal = Calendar.getInstance()
            cal.time = date
            return cal
        }

        fun setSearchViewTextColor(searchView: SearchView) {
            // Hint and typed text get the same light color; both are reached through the AppCompat
            // SearchView's internal view ids.
            val searchViewTextView = searchView.findViewById<EditText>(R.id.search_src_text)
            searchViewTextView.setHintTextColor(Color.parseColor("#e3e3e4"))
            searchViewTextView.setTextColor(Color.parseColor("#e3e3e4"))
        }

        fun setSearchViewCloseColor(context: Context, searchView: SearchView) {
            // The context parameter is not used; only the close icon is tinted white.
            val searchViewCloseButton = searchView.findViewById<ImageView>(R.id.search_close_btn)
            searchViewCloseButton.setColorFilter(Color.WHITE)
        }

        @SuppressLint("ObsoleteSdkInt")
        fun blurRenderScript(context: Context, smallBitmap: Bitmap, radius: Int): Bitmap {
            /**
             * blurRenderScript a given bitmap using the RenderScript Gaussian Blur filter
             * @param context
             * @param smallBitmap image to blurRenderScript
             * @param radius the intensity of the effect
             * @return a new bitmap holding the blurred image
             */
            var smallBitmap = smallBitmap
            // If the conversion returns null, the !! throws, the exception is caught here, and
            // smallBitmap stays the original input bitmap.
            try {
                smallBitmap = rGB565ToARGB888(smallBitmap)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The output bitmap has the same size as the input and is ARGB_8888, matching the U8_4
            // element used by the blur script.
            val bitmap = Bitmap.createBitmap(
                    smallBitmap.width, smallBitmap.height,
                    Bitmap.Config.ARGB_8888
            )
            val renderScript = RenderScript.create(context)
            val blurInput = Allocation.createFromBitmap(renderScript, smallBitmap)
            val blurOutput = Allocation.createFromBitmap(renderScript, bitmap)
            // The intrinsic blur runs only on API 17 and above. The radius is passed as a float to
            // setRadius.
            if (Build.VERSION.SDK_INT >= 17) {
                val blur = ScriptIntrinsicBlur.create(renderScript,
                        Element.U8_4(renderScript))
                blur.setInput(blurInput)
                blur.setRadius(radius.toFloat())
                blur.forEach(blurOutput)
            }
            // Results are copied back from the output allocation into the bitmap before the
            // RenderScript context is destroyed, so the returned bitmap holds the blurred pixels.
            blurOutput.copyTo(bitmap)
            renderScript.destroy()
            return bitmap
        }

        /**
         * Copies every pixel as packed ARGB ints into a new ARGB_8888 bitmap of the same size. The
         * int array needs width × height entries, for example 200 × 100 gives 20,000. Any
         * exception makes the method return null.
         */
        private fun rGB565ToARGB888(img: Bitmap): Bitmap? {
            try {
                val numPixels = img.width * img.height
                val pixels = IntArray(numPixels)

                //Get pixels.  Each int is the color values for one pixel.
                img.getPixels(pixels, 0, img.width, 0, 0, img.width, img.height)

                //Create a bitmap
                val bitmap = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                return bitmap
            } catch (e: Exception) {
                e.stackTrace
            }
            return null
        }

        /**
         * Builds report drawer entries from the stored screen rights. Screen ids 2068, 2076 and
         * 3360 map to the keys "transporterSummary", "tripSummary" and "objectStatus", and only
         * when isView is true. The containsKey guards mean a repeated id adds its entry once. Ids
         * not listed here are ignored, so with no matching rights the map is empty.
         */
        fun getReportList(context: Context): HashMap<String, DrawerItem> {
            val dataManager: DataManager = DataManager(context)
            val restrictScreenRights = dataManager.preference.getString("restrictScreenRights")

            val token: Type = object : TypeToken<ArrayList<ScreenRightsItem>?>() {}.type
            val screenRightsList: List<ScreenRightsItem> = Gson().fromJson(restrictScreenRights, token)

            val mHashMap: HashMap<String, DrawerItem> = HashMap()

            for (item in screenRightsList) {

                when (item.screenId) {
                    2068 -> {
                        if (item.isView) {
                            if (!mHashMap.containsKey("transporterSummary")) {
                                val menuTitle: String = context.getString(R.string.transporter_summary)
                                mHashMap.put("transporterSummary", DrawerItem("transporterSummary", menuTitle, R.drawable.ic_report_transport_summary))
                            }
                        }
                    }

                    2076 -> {
                        if (item.isView) {
                            if (!mHashMap.containsKey("tripSummary")) {
                                val menuTitle: String = context.getString(R.string.trip_summary)
                                mHashMap.put("tripSummary", DrawerItem("tripSummary", menuTitle, R.drawable.ic_report_trip_summary))
                            }
                        }
                    }

                    3360 -> {
                        if (item.isView) {
                            if (!mHashMap.containsKey("objectStatus")) {
                                val menuTitle: String = context.getString(R.string.object_status)
                                mHashMap.put("objectStatus", DrawerItem("objectStatus", menuTitle, R.drawable.ic_object_status))
                            }
                        }
                    }
                }
            }
            return mHashMap
        }

        /**
         * The six entries from "alert" to "logout" are always present whatever the stored rights
         * are. Only "invoiceOverview" depends on them: it is added when some entry has screenId
         * 2021 with isView true. Because this is a HashMap, callers must not rely on insertion
         * order.
         */
        fun getSettingList(context: Context): HashMap<String, DrawerItem> {
            val dataManager: DataManager = DataManager(context)
            val restrictScreenRights = dataManager.preference.getString("restrictScreenRights")
            val mHashMap: HashMap<String, DrawerItem> = HashMap()

            val token: Type = object : TypeToken<ArrayList<ScreenRightsItem>?>() {}.type
            val screenRightsList: List<ScreenRightsItem> = Gson().fromJson(restrictScreenRights, token)

            val alertMenuTitle: String = context.getString(R.string.alert)
            mHashMap.put("alert", DrawerItem("alert", alertMenuTitle, R.drawable.ic_settings_report_alert))
            val mapMenuTitle: String = context.getString(R.string.map)
            mHashMap.put("map", DrawerItem("map", mapMenuTitle, R.drawable.ic_settings_report_map))
            val aboutUsMenuTitle: String = context.getString(R.string.about_us)
            mHashMap.put("aboutUs", DrawerItem("aboutUs", aboutUsMenuTitle, R.drawable.ic_settings_report_aboutus))
            val changePasswordMenuTitle: String = context.getString(R.string.change_password)
            mHashMap.put("changePassword", DrawerItem("changePassword", changePasswordMenuTitle, R.drawable.ic_settings_report_chng_password))
            val parkingMenuTitle: String = context.getString(R.string.parking)
            mHashMap.put("parking", DrawerItem("parking", parkingMenuTitle, R.drawable.ic_settings_report_parking))
            val logoutMenuTitle: String = context.getString(R.string.logout)
            mHashMap.put("logout", DrawerItem("logout", logoutMenuTitle, R.drawable.ic_settings_report_logout))

            for (item in screenRightsList) {
                if (item.screenId == 2021) {
                    if (item.isView) {
                        if (!mHashMap.containsKey("invoiceOverview")) {
                            val menuTitle: String = context.getString(R.string.invoice)
                            mHashMap.put("invoiceOverview", DrawerItem("invoiceOverview", menuTitle, R.drawable.ic_invoice))
                        }
                    }
                }
            }
            return mHashMap
        }

        /**
         * Shared across calls and maps: it holds every polyline added by showPolyline so
         * removePolyLines can take them off the map later.
         */
        var polylines: ArrayList<Polyline> = arrayListOf()

        /**
         * Clears earlier lines first, so only the latest path is shown; fewer than two points
         * leave the map with no lines. Consecutive points of the same color form one segment. At a
         * color change, the new point closes the old segment and also starts the next one, so the
         * segments join. Example with colors A, A, B, B: one A line through points 0, 1 and 2,
         * then one B line through points 2 and 3. Every segment is 5 px wide.
         */
        fun showPolyline(mGoogleMap: GoogleMap, points: ArrayList<ColoredPathData>) {
            removePolyLines()
            if (points.size < 2) {
                return
            }

            val firstPoint = points[0]
            var prevColor: Int = firstPoint.color

            var segmentPoints: ArrayList<LatLng> = ArrayList()
            segmentPoints.add(firstPoint.latLng)

            for (i in 1 until points.size) {
                val point = points[i]
                if (point.color == prevColor) {
                    segmentPoints.add(point.latLng)
                } else {
                    segmentPoints.add(point.latLng)
                    polylines.add(mGoogleMap.addPolyline(PolylineOptions().addAll(segmentPoints)
                            .color(prevColor)
                            .width(5f)))
                    prevColor = point.color
                    segmentPoints = ArrayList()
                    segmentPoints.add(point.latLng)
                }
            }
            // The loop only emits a segment at a color change, so the last run (or the whole path
            // if it is one color) is added here.
            polylines.add(mGoogleMap.addPolyline(PolylineOptions().addAll(segmentPoints)
                    .color(prevColor)
                    .width(5f)))
        }

        /**
         * Removes each stored line from its map and empties the list, so a later call does
         * nothing.
         */
        fun removePolyLines() {
            for (line in polylines) {
                line.remove()
            }
            polylines.clear()
        }

        /**
         * Divides by densityDpi / 160 (DENSITY_DEFAULT). Example: at 480 dpi the factor is 3, so
         * 90 px becomes 30 dp. The result is an unrounded float.
         */
        fun convertPixelToDp(px: Float, context: Context): Float {
            val resources: Resources = context.resources
            val metrics: DisplayMetrics = resources.displayMetrics
            return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Adding 0.5 before the Int truncation rounds to the nearest pixel. Example: at density
         * 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which truncates to 26.
         */
        fun convertDpToPixel(dp: Float, context: Context): Int {
            val resources: Resources = context.resources
            val metrics: DisplayMetrics = resources.displayMetrics
            return (dp * (metrics.density) + 0.5f).toInt()
        }

        /**
         * Expects "H:M" with numeric parts, for example "01:30" gives 1 × 60 + 30 = 90. Input
         * without a colon throws an index exception, and non-numeric parts throw
         * NumberFormatException. Any parts after the second are ignored.
         */
        fun convertHHmmToMin(duration: String): Int {
            val arr = duration.split(":".toRegex()).toTypedArray()
            return Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1])
        }

        /**
         * A null map is skipped. The stored "mapType" preference defaults to 1 when unset. The raw
         * custom style is applied on every call, before the type is set.
         */
        fun setMapType(context: Context, googleMap: GoogleMap?) {
            if (googleMap != null) {
                val dataManager = DataManager.getInstance(context)
                val mapType = dataManager.preference.getInt("mapType", 1)
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.custom_map_style))
                googleMap.mapType = mapType
            }
        }

        // Returns the four diagonal points (45, 135, 225, 315 degrees) around the given center.
        fun getSquarePoint(latLngPointsGeo: LatLng, dRadius: Double): ArrayList<LatLng> {
            val arrayList = arrayListOf<LatLng>()
            // Converts the radius to an angular offset in degrees using the constant 6378.7 and
            // the approximation 3.14159 for pi, as the inline note states.
            val dRadianDegree = dRadius / 6378.7 * (180 / 3.14159) //In degrees
            val dCurrentLatRadian = latLngPointsGeo.latitude * (3.14159 / 180)
            // The longitude offset is widened by 1/cos(latitude) so the east-west distance matches
            // the north-south one. For example, at 60° latitude the cosine is 0.5, so the
            // longitude offset doubles.
            val dEastLngRadian = dRadianDegree / cos(dCurrentLatRadian)

            // Walks all 361 whole degrees, but only multiples of 45 that are not on an axis are
            // kept, so the list always has four points in the order 45, 135, 225, 315.
            for (i in 0..360) {
                val deg = i * (3.14159 / 180)
                val latLng = LatLng(latLngPointsGeo.latitude + dRadianDegree * sin(deg),
                        latLngPointsGeo.longitude + dEastLngRadian * cos(deg))

                if (i % 45 == 0) {
                    if ((i != 0) && (i != 90) && (i != 180) && (i != 270) && (i != 360))
                        arrayList.add(latLng)
                }
            }
            return arrayList
        }

        /**
         * An empty string fails before the regex runs; otherwise the Android EMAIL_ADDRESS pattern
         * must match the whole string.
         */
        fun isValidEmail(email: String): Boolean {
            return !TextUtils.isEmpty(email)
                    && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * Uses the given view's window token, so the view must be attached to a window for the
         * keyboard to close. Any exception is caught and only printed.
         */
        fun hideKeyboard(mContext: Context, view: View) {
            try {
                val inputMethodManager = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Maps -1 to "all" and 1 to "on trip"; every other value, including 0 and unknown codes,
         * gives "off trip".
         */
        fun setTripStatus(context: Context, status: Int): String {
            val tripStatus: String
            if (status == -1) {
                tripStatus = context.getString(R.string.all)
            } else if (status == 1) {
                tripStatus = context.getString(R.string.on_trip)
            } else {
                tripStatus = context.getString(R.string.off_trip)
            }
            return tripStatus
        }

        fun getLangPortName(context: Context, name: String): String {
            // Lowercases with the device's default locale before matching, so "GPS" and "gps" both
            // match. Names that are not listed return the literal "NA".
            val lowerName = name.lowercase(Locale.getDefault())
            var langName: String = "NA"
            when (lowerName) {
                "ignition" -> langName = context.getString(R.string.ignition)
                "ac" -> langName = context.getString(R.string.ac)
                "gps" -> langName = context.getString(R.string.gps)
                "door" -> langName = context.getString(R.string.door)
                "fuel" -> langName = context.getString(R.string.fuel)
                "power" -> langName = context.getString(R.string.power)
            }

            return langName
        }

        /**
         * Codes 0 to 7 map to localized labels; any other code returns an empty string.
         */
        fun getVehicleStatusAt(context: Context, vehicleStatus: Int): String {
            val status: String

            when (vehicleStatus) {
                0 -> status = context.getString(R.string.undeploy)
                1 -> status = context.getString(R.string.others)
                2 -> status = context.getString(R.string.no_data)
                3 -> status = context.getString(R.string.at_customer)
                4 -> status = context.getString(R.string.at_plant)
                5 -> status = context.getString(R.string.at_yard)
                6 -> status = context.getString(R.string.in_transit)
                7 -> status = context.getString(R.string.back_to_plant)
                else -> status = ""
            }
            return status
        }

        /**
         * Returns fixed English strings, not resources; any code other than 0, 1 or 2 gives "No
         * Data".
         */
        fun getVehicleStatus(vehicleStatus: Int): String {
            val status: String
            when (vehicleStatus) {
                0 -> status = "Stop"
                1 -> status = "Running"
                2 -> status = "Inactive"
                else -> status = "No Data"
            }
            return status
        }

        /**
         * Only the exact string "12" selects the 12-hour pattern with an AM/PM marker; any other
         * value gives 24-hour "HH:mm".
         */
        fun getUserTimeFormat(value: String): String {
            return if (value == "12") {
                "hh:mm a"
            } else {
                "HH:mm"
            }
        }

        fun displayAmPm(value: String): Boolean {
            return value == "12"
        }

        /**
         * Categories 0 and 4 return the fixed strings "start" and "end" rather than localized
         * resources. Unknown codes return an empty string.
         */
        fun getCategoryName(context: Context, category: Int): String {
            val name: String
            when (category) {
                0 -> name = "start"
                1 -> name = context.getString(R.string.stop_point)
                2 -> name = context.getString(R.string.unauthorised_stop)
                3 -> name = context.getString(R.string.delivery_point)
                4 -> name = "end"
                5 -> name = context.getString(R.string.alert)
                else -> name = ""
            }
            return name
        }

        /**
         * Codes 0 to 3 map to localized labels; other codes return an empty string.
         */
        fun getSubCategoryName(context: Context, category: Int): String {
            val name: String
            when (category) {
                0 -> name = context.getString(R.string.authorised)
                1 -> name = context.getString(R.string.upcoming)
                2 -> name = context.getString(R.string.missed)
                3 -> name = context.getString(R.string.overstay)
                else -> name = ""
            }
            return name
        }

        /**
         * One shared player for the whole process, created on first use and reset to null once
         * stopped.
         */
        private var mediaPlayer: MediaPlayer? = null
        /**
         * Reuses an existing player instead of creating another, then loops the siren resource
         * until stopMediaPlayer is called.
         */
        fun startMediaPlayer(context: Context) {
            if (Utility.mediaPlayer == null) {
                Utility.mediaPlayer = MediaPlayer.create(context, R.raw.siren)
            }
            Utility.mediaPlayer?.isLooping = true
            Utility.mediaPlayer?.start()
        }

        fun stopMediaPlayer() {
            // Stops and releases only while the player is playing; a player that exists but is not
            // playing is kept as it is.
            if (Utility.mediaPlayer != null && Utility.mediaPlayer?.isPlaying == true) {
                Utility.mediaPlayer?.stop()
                Utility.mediaPlayer?.release()
                Utility.mediaPlayer = null
            }
        }

        fun makeToast(mContext: Context, message: String) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
        }

        @SuppressLint("ObsoleteSdkInt")
        fun setStatusBarColor(activity: Activity, color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                window.statusBarColor = ContextCompat.getColor(activity, color)

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.statusBarColor = ContextCompat.getColor(activity, android.R.color.black)
                }
            }
        }

        fun isLanguageAvailableInMobile(lngCode: String): Boolean {
            // Joins all available locales into one string with Arrays.toString and does a
            // substring search. For example, "en" matches any entry containing "en", such as
            // "en_US".
            val phoneLocales = Arrays.toString(Locale.getAvailableLocales())
            return phoneLocales.contains(lngCode)
        }

        fun isNeedAngleReset(vType: String): Boolean {
            // "male" and "female" must equal vType ignoring case, while "pistol" and "raifal"
            // match anywhere in vType and are case-sensitive.
            if (vType.equals("male", true) || vType.equals("female", true) ||
                    vType.contains("pistol") || vType.contains("raifal")) {
                return true
            }
            return false
        }

        /**
         * The screen id string is parsed as an Int, so non-numeric input throws
         * NumberFormatException. The method returns true if any stored entry with that id has
         * isView set, so one visible duplicate is enough; with no match it returns false.
         */
        fun checkScreenRights(context: Context, screenId: String): Boolean {
            val dataManager: DataManager = DataManager(context)
            val restrictScreenRights = dataManager.preference.getString("restrictScreenRights")
            var isView = false
            val token: Type = object : TypeToken<ArrayList<ScreenRightsItem>?>() {}.type
            val screenRightsList: List<ScreenRightsItem> = Gson().fromJson(restrictScreenRights, token)
            for (item in screenRightsList) {
                if (item.screenId == (screenId).toInt()) {
                    if (item.isView) {
                        isView = true
                    }
                }
            }
            return isView
        }

        /**
         * The context must be a MainActivity, since it is cast when launching the flow. The
         * request runs asynchronously, and the log line after launchReviewFlow runs on completion
         * whether or not a dialog was actually shown.
         */
        fun showInAppReviewDialog(context: Context) {
            val manager = ReviewManagerFactory.create(context)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener {
                if (it.isSuccessful) {
                    val reviewInfo: ReviewInfo = it.result
                    val flow = manager.launchReviewFlow(context as MainActivity, reviewInfo)
                    flow.addOnCompleteListener {
                        Log.d("App Review TAG", "Review dialog not showing")
                    }
                } else {
                    Log.d("App Review TAG", "There is some is issue")
                }
            }
        }
    }
}
