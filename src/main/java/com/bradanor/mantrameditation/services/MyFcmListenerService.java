/*
 * Handles push messaging: a new token is saved under "gcmToken", and each incoming data message is
 * scanned for "message" and "dayId" values that showNotification turns into a notification opening
 * MantraPlayActivity. A valid dayId also moves the shared PublicClass.position, which
 * UpdateServices reads for the widget's name and image. showNotification always posts with id 0,
 * so each one replaces the last. The two private sendNotification methods instead count ids up
 * under "gcmNotificationId" in preferences so their notifications stack.
 */
package com.bradanor.mantrameditation.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bradanor.mantrameditation.MantraPlayActivity;
import com.bradanor.mantrameditation.MyApplication;
import com.bradanor.mantrameditation.R;
import com.bradanor.mantrameditation.utils.MethodUtils;
import com.bradanor.mantrameditation.utils.PublicClass;
import com.bradanor.mantrameditation.utils.SharedPreferencesMedilinque;
import com.bradanor.mantrameditation.utils.ShowLogToast;
import com.bradanor.mantrameditation.utils.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MyFcmListenerService extends FirebaseMessagingService implements StringUtils {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        ShowLogToast.ShowLog("Refreshed token");

        // Initiate the pref instance
        SharedPreferencesMedilinque.init(MyApplication.context);
        SharedPreferencesMedilinque.putString("gcmToken", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Initiate the pref instance
        SharedPreferencesMedilinque.init(MyApplication.context);

        remoteMessage.getFrom();
        // getData returns a string-keyed map; it is read here as a raw Map and walked entry by
        // entry.
        Map data = remoteMessage.getData();
        ShowLogToast.ShowLog("notificaiton", "notification recieved");
        // Defaults apply when a key is absent: empty notification text and "-1", which keeps the
        // current position.
        String message = "";
        String dayId = "-1";
        Set<?> set = data.entrySet();
        Iterator<?> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            // Concatenating with an empty string turns keys and values into strings, a null
            // becoming "null".
            String key = mentry.getKey() + "";
            String value = "" + mentry.getValue();
            // Any other key is only logged; a repeated key would keep its last value.
            if (key.equals("message")) {
                message = value;
            } else if (key.equals("dayId")) {
                dayId = value;
            }
            Log.d("notification", "key, " + key + " value " + value);
        }

        showNotification(
                "Mantra",
                message,
                dayId
        );
    }


    public void showNotification(String title, String term, String dayId) {
        // dayId must parse as an int, or NumberFormatException is thrown before any notification
        // is shown. "3" sets position 3; a message without dayId, or one past the list, keeps the
        // current position.
        int day = Integer.parseInt(dayId);
        if (day >= 0 && day < PublicClass.ListCat.length) {
            PublicClass.position = day;
        }
        ShowLogToast.ShowLog("mantra position-->"+PublicClass.position);
        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MantraPlayActivity.class), 0);
        Resources res = getResources();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this)
                .setTicker(res.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(term)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 replaces any notification this method posted earlier.
        notificationManager.notify(0, notification);
    }


    /**
     * Posts message under a new id on each call: a stored 4 gives id 5, and 5 is saved for the
     * next call.
     */
    private void sendNotification(String message) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle("Mantra")
                        .setLargeIcon(MethodUtils.drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferencesMedilinque.init(_mContext);

        //get the notification id from shared preferences to avoid overwriting the previous notification
        //of the same number
        int notificationId = SharedPreferencesMedilinque.getInt("gcmNotificationId", 0);
        //increment it
        notificationId = notificationId + 1;
        //update the shared preferences
        SharedPreferencesMedilinque.putInt("gcmNotificationId", notificationId);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }


    /**
     * Works like the one-argument version but adds the app icon, the caller's title and a tap
     * action, sharing the same gcmNotificationId counter.
     */
    private void sendNotification(int branchId, String title, String message, String gcmNotificationObjectsStringArray) {
        Intent intent = null;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setLargeIcon(MethodUtils.drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferencesMedilinque.init(_mContext);

        //get the notification id from shared preferences to avoid overwriting the previous notification
        //of the same number
        int notificationId = SharedPreferencesMedilinque.getInt("gcmNotificationId", 0);
        //increment it
        notificationId = notificationId + 1;
        //update the shared preferences
        SharedPreferencesMedilinque.putInt("gcmNotificationId", notificationId);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

}
