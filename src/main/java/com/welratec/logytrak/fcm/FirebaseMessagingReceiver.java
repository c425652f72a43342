/*
 * Receives Firebase Cloud Messaging messages and, when the stored preferences show a logged-in
 * user with notifications enabled, posts a notification built from the data fields "title" and
 * "body". onCreate prepares a NotificationCompat builder, the NotificationManager and the
 * preference helper, which onMessageReceived and createNotification then share. The same builder
 * instance is reused for every message, so each call sets its fields again. Tapping the
 * notification opens MainActivity.
 */
package com.welratec.logytrak.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welratec.logytrak.R;
import com.welratec.logytrak.data.DataManager;
import com.welratec.logytrak.data.prefrence.PreferenceImpl;
import com.welratec.logytrak.ui.main.MainActivity;
import com.welratec.logytrak.utility.DateUtility;
import com.welratec.logytrak.utility.Utility;

public class FirebaseMessagingReceiver extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingReceiver";
    private static final String CHANNEL_ID = "com.transporty.transporty" + "_logy_trak_notification_id";
    private static final String GCM_GROUP = "gcm_group";
    public static int notify_no = 0;
    private NotificationCompat.Builder notification;
    private PreferenceImpl helper;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID);
        notificationManager =
                (NotificationManager) this.getSystemService(this.getApplicationContext().NOTIFICATION_SERVICE);
        // The cast assumes getPreference returns a PreferenceImpl; any other type fails here with
        // ClassCastException.
        helper = (PreferenceImpl) new DataManager(this.getApplicationContext()).getPreference();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.e("FCM", "Call onMessageReceived\n"+message);
        try {
            // isNotification defaults to true when never saved, so notifications stay on until the
            // user turns them off.
            if (helper.getBoolean("isLogin") && helper.getBoolean("isNotification",true)) {
                // The time shown is the receipt time, formatted as dd-MM-yyyy followed by the
                // pattern Utility derives from the saved timeFormat preference.
                createNotification(message.getData().get("title"),
                        message.getData().get("body"), DateUtility.Companion.getFormatDate("dd-MM-yyyy " + Utility.Companion.getUserTimeFormat(helper.getString("timeFormat")), System.currentTimeMillis()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createNotification(String title, String message, String time) {
        Intent intent = new Intent(this, MainActivity.class);
        // The 0xfffffff mask keeps the clock's low 28 bits, so the request code is never negative
        // and changes every millisecond.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) ((System.currentTimeMillis() & 0xfffffff)), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long[] vibrationPattern = {500, 500, 500, 500, 500};
        notification.setSmallIcon(R.mipmap.ic_launcher);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setTicker("" + this.getString(R.string.app_name));
        notification.setWhen(System.currentTimeMillis());
        notification.setContentText(message);
        notification.setContentTitle(this.getString(R.string.app_name));
        // Creating a channel whose id already exists does not reset it, so this can run on every
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, this.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Both branches set a value because the builder is reused; without the else branches an
        // earlier message's sound or vibration pattern would carry over.
        if (helper.getBoolean("isSound")) {
            notification.setSound(uri);
        } else {
            notification.setSound(null);
        }
        if (helper.getBoolean("isVibration")) {
            notification.setVibrate(vibrationPattern);
        } else {
            notification.setVibrate(null);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.lay_notify_view);
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_app_name, getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.tv_time, time);
        remoteViews.setTextViewText(R.id.tv_msg, message);
        notification.setContentIntent(contentIntent);
        notification.setGroupSummary(true);
        notification.setGroup(GCM_GROUP);
        notification.setContent(remoteViews);
        notification.setAutoCancel(true);
        // Casting the clock to int keeps its low 32 bits, so the id changes every millisecond and
        // may be negative; each message posts a new notification instead of replacing the last.
        int notificationId = (int) System.currentTimeMillis();
        notify_no = notificationId;
        notificationManager.notify(notificationId, notification.build());
    }
}
