/*
 * Runs as a foreground service that polls the server for parked vehicles that have moved. A
 * 30-second timer reads the parked objects from preferences and sends them to the server. On a
 * background thread it marks the reported ids as violating in the parking table. The results then
 * come back to the main thread, where a non-empty list starts the siren and posts a notification
 * that opens the parking settings page, and an empty list stops the siren. onDestroy stops the
 * timer, any request in flight and the siren.
 */
package com.welratec.logytrak.ui.parkingMode

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.welratec.logytrak.R
import com.welratec.logytrak.constant.Constant
import com.welratec.logytrak.data.AppDatabase
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.data.prefrence.PreferenceImpl
import com.welratec.logytrak.model.ParkingObjectData
import com.welratec.logytrak.ui.setting.SettingActivity
import com.welratec.logytrak.utility.Utility
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Runs while vehicles are in parking mode. Every 30 seconds it sends the parked objects stored in
 * preferences to the server, marks the ones reported as moved in the parking table, sounds the
 * siren and notifies.
 */
class ParkingService : Service() {

    /**
     * Created once and kept until onDestroy; the null check in onStartCommand relies on that.
     */
    private var dspTimer: Disposable? = null
    /**
     * Holds the latest server request so that onDestroy can dispose of it.
     */
    private var dspRequest: Disposable? = null
    private lateinit var helper: PreferenceImpl
    private lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        // The cast is needed because the parking reads used below are not part of IPreference.
        helper = DataManager.getInstance(this).preference as PreferenceImpl
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O onward; on older versions the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.parking), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start may come from startForegroundService, so each one calls startForeground.
        startForeground(
            FOREGROUND_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.parking_mode_on))
                .build()
        )
        // One timer for the life of the service; each tick reads the latest parked objects.
        if (dspTimer == null) {
            // The first tick fires at once, then every 30 seconds, on RxJava's computation
            // scheduler.
            dspTimer = Observable.interval(0, 30000, TimeUnit.MILLISECONDS).subscribe { checkViolation() }
        }
        return START_STICKY
    }

    private fun checkViolation() {
        val data = helper.getParkingObjectData()
        // With nothing parked, no request is sent and the siren is left as it is.
        if (data.isNullOrEmpty()) return
        // The map step runs on the io scheduler, so the Room update stays off the main thread,
        // where Room would throw.
        dspRequest = DataManager.getInstance(this).remote
            .getParkingViolationObjectData(helper.userId, data)
            .subscribeOn(Schedulers.io())
            .map { response ->
                val alViolation = if (response.isSuccess) response.data ?: ArrayList() else ArrayList()
                if (alViolation.isNotEmpty()) {
                    AppDatabase.getDatabase(this).getParkingObjectDetailDao()
                        .updateObjectViolateStatus(alViolation.map { it.objectId }, true)
                }
                alViolation
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alViolation ->
                // The siren sounds while a parked vehicle has moved, and stops once none has.
                if (alViolation.isNotEmpty()) showViolation(alViolation) else Utility.stopMediaPlayer()
            }, { it.printStackTrace() })
    }

    private fun showViolation(alViolation: ArrayList<ParkingObjectData>) {
        if (helper.isParkingSound()) {
            Utility.startMediaPlayer(this)
        }
        // The parking screen in front already marks the violators from the parking table.
        if (Constant.PARKING_TAG && !helper.getAppBackgroundStatus()) return
        // The extras open the settings screen on its parking page, with the ids that moved.
        val intent = Intent(this, SettingActivity::class.java)
            .putExtra("settingScreenId", 4)
            .putExtra("settingScreeenName", getString(R.string.parking))
            .putExtra("violationObjectId", alViolation.map { it.objectId }.toIntArray())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT means each new alert replaces the ids in the
        // pending intent.
        val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // A fixed id, so each alert replaces the previous one instead of stacking.
        notificationManager.notify(
            VIOLATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.parking_violation))
                .setContentText(alViolation.joinToString { it.objectNumber })
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()
        )
    }

    override fun onDestroy() {
        dspTimer?.dispose()
        dspRequest?.dispose()
        Utility.stopMediaPlayer()
        super.onDestroy()
    }

    /**
     * Returns null, so the service cannot be bound and is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "com.transporty.transporty_parking"
        /**
         * The foreground and violation ids differ, so a violation alert never replaces the ongoing
         * parking notice.
         */
        private const val FOREGROUND_ID = 1001
        private const val VIOLATION_ID = 1002
    }
}
