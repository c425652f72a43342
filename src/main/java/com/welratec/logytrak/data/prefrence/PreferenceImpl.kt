/*
 * Wraps one private SharedPreferences file with typed getters and setters, session helpers and a
 * few app flags. Every write goes through one shared Editor and is saved asynchronously by apply,
 * while reads go straight to the preferences object. Missing keys fall back to fixed defaults (0,
 * false, an empty string or an empty set) unless the caller passes its own. The companion keeps
 * one instance built from the first Context it receives.
 */
package com.welratec.logytrak.data.prefrence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.collection.ArraySet

class PreferenceImpl private constructor(val mContext: Context) :
    IPreference {

    private val sp: SharedPreferences = mContext.getSharedPreferences(
        "sp",
        Context.MODE_PRIVATE
    )

    /**
     * Created once and reused by every setter. Each apply saves all edits pending on it, so the
     * multi-key methods put everything first and apply once.
     */
    private val editor: SharedPreferences.Editor = sp.edit()

    /**
     * Returns 0 when no login session has stored a user id, or after clearAllData.
     */
    override fun getUserId() = getInt("userId")

    override fun setString(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    /**
     * orEmpty turns a null result into an empty string, so callers never get null.
     */
    override fun getString(key: String) = sp.getString(key, "").orEmpty()

    override fun getString(key: String, defaultValue: String): String {
        return sp.getString(key, defaultValue).orEmpty()
    }

    override fun setInt(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    override fun getInt(key: String): Int {
        return sp.getInt(key, 0)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return sp.getInt(key, defaultValue)
    }

    override fun setBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    override fun setStringSet(key: String, value: Set<String>) {
        editor.putStringSet(key, value).apply()
    }

    override fun getStringSet(key: String): Set<String> {
        return sp.getStringSet(key, ArraySet()).orEmpty()
    }

    /**
     * Stores the server connection keys and marks the app activated, all saved by a single apply.
     */
    override fun createServerSession(
        ipAddress: String,
        serverName: String,
        baseUrl: String,
        fcmKey: String,
        fcmSenderId: String
    ) {
        editor.putString("serverIp", ipAddress)
        editor.putString("serverName", serverName)
        editor.putString("baseUrl", baseUrl)
        editor.putString("fcmKey", fcmKey)
        editor.putString("senderId", fcmSenderId)
        editor.putBoolean("isActivated", true)
        editor.apply()
    }

    /**
     * Saves the user session fields under fixed keys and sets isLogin to true, all committed
     * together by one apply.
     */
    override fun createLoginSession(
        userId: Int,
        userName: String,
        password: String,
        timeZone: String,
        timeFormat: String,
        dateFormat: String,
        serverTime: Long,
        resellerId: Int,
        userGroupId: Int,
        userType: String,
        userRights: String
    ) {
        editor.putInt("userId", userId)
        editor.putString("userName", userName)
        editor.putString("password", password)
        editor.putString("timeZone", timeZone)
        editor.putString("timeFormat", timeFormat)
        editor.putString("dateFormat", dateFormat)
        editor.putLong("serverTime", serverTime)
        editor.putString("userRights", userRights)
        editor.putBoolean("isLogin", true)
        editor.apply()
    }

    /**
     * Resets the user id, name, time zone, server time and login flag to the same values their
     * getters default to. Server keys and other stored values stay.
     */
    override fun clearAllData() {
        editor.putInt("userId", 0)
        editor.putString("userName", "")
        editor.putString("timeZone", "")
        editor.putLong("serverTime", 0L)
        editor.putBoolean("isLogin", false)
        editor.apply()
    }

    override fun getFcmSenderId() = sp.getString("senderId", "YOUR_FCM_SENDER_ID")

    /**
     * On API 26 and above, returns the ANDROID_ID secure setting; on older versions, returns
     * Build.SERIAL.
     */
    @SuppressLint("HardwareIds")
    override fun getIMEI(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        else Build.SERIAL
    }

    override fun getBaseURL(): String {
        return getString("baseUrl", "http://www.tracking.example/")
    }

    fun setParkingObjectId(objectIds: ArrayList<String>) {
        // ArraySet drops duplicate ids, so ["7", "7", "9"] is stored as two entries.
        val set = ArraySet(objectIds)
        editor.putStringSet("parkingObjectIds", set).apply()
    }

    fun getParkingObjectId(): Set<String> {
        return sp.getStringSet("parkingObjectIds", ArraySet()).orEmpty()
    }

    fun getAppBackgroundStatus(): Boolean {
        return sp.getBoolean("appStatus", false)
    }

    fun setAppBackgroundStatus(appStatus: Boolean) {
        editor.putBoolean("appStatus", appStatus).apply()
    }

    fun setServiceStatus(serviceStatus: Boolean) {
        editor.putBoolean("serviceStatus", serviceStatus).apply()
    }

    fun getServiceStatus(): Boolean {
        return sp.getBoolean("serviceStatus", false)
    }


    fun setParkingObjectData(dataJson: String) {
        editor.putString("ParkingObjectData", dataJson).apply()
    }

    /**
     * Returns null, not an empty string, when no data has been saved.
     */
    fun getParkingObjectData(): String? {
        return sp.getString("ParkingObjectData", null)
    }

    fun isParkingSound(): Boolean {
        // Defaults to true, unlike the other boolean flags here.
        return sp.getBoolean("parkingSound", true)
    }

    fun setParkingSound(sound: Boolean?) {
        // A null argument throws NullPointerException here, so nothing is written.
        editor.putBoolean("parkingSound", sound!!).apply()
    }


    fun getAppReviewCount(): Int {
        return sp.getInt("appReviewCount", 0)
    }

    fun setAppReviewCount(value: Int) {
        editor.putInt("appReviewCount", value).apply()
    }

    companion object {
        /**
         * Holds the first instance. Later Context arguments are ignored, and the first Context
         * stays referenced through mContext.
         */
        private var iPreference: IPreference? = null
        fun getInstance(context: Context): IPreference {
            if (iPreference == null) iPreference = PreferenceImpl(context)
            return iPreference!!
        }
    }
}
