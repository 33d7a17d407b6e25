/*
 * Checks the push message service declared in the manifest. A new token must be saved under
 * gcmToken in the default preferences. Each message must post to a single notification titled
 * Mantra that opens MantraPlayActivity when tapped, and a dayId in the data sets
 * PublicClass.position.
 */
package com.bradanor.mantrameditation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.bradanor.mantrameditation.utils.PublicClass;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppTest {
    private static RemoteMessage message(String text, String dayId) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@push").addData("message", text);
        return (dayId == null ? builder : builder.addData("dayId", dayId)).build();
    }

    @Test
    public void messagesBecomeOneNotificationThatOpensThePlayer() throws Exception {
        // Finds the service by the Firebase messaging action within this package, so the test
        // needs no class name; exactly one service must answer.
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, declared.size());
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(declared.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class))
                .create().get();

        service.onNewToken("token-1");
        assertEquals("token-1",
                PreferenceManager.getDefaultSharedPreferences(app).getString("gcmToken", null));

        service.onMessageReceived(message("First", "2"));
        // Two messages still leave one notification showing the second text, so each message
        // replaces the one before.
        service.onMessageReceived(message("Chant now", "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Mantra", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chant now", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MantraPlayActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, PublicClass.position);

        // A message without dayId leaves position at its last value, 1.
        service.onMessageReceived(message("No day", null));
        assertEquals(1, PublicClass.position);
    }
}
