package com.bradanor.mantrameditation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Shared set-up: the app's static playback state starts afresh in each test, and the device's
 * decoder knows each built-in sound as a one-second track.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int SOUND_MS = 1000;
    Application app;

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        PublicClass.mpl = null;
        PublicClass.mpluri = new MediaPlayer();
        PublicClass.filename = "";
        PublicClass.position = PublicClass.oldposition = PublicClass.count = PublicClass.Total = 0;
        WidgetReceiver.appid = null;
        for (int sound : PublicClass.ListMantra) {
            registerSound("android.resource://" + app.getPackageName() + "/" + sound);
        }
    }

    static void registerSound(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    /** Lets the main looper run for the given number of whole sounds. */
    static void playFor(int sounds) {
        for (int i = 0; i < sounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MS + 10));
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog on screen, shows its message first. */
    static String answer(int which) {
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(ask).getMessage().toString();
        ask.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The class of the next activity that the app asked to start. */
    static String nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Builds the activity that the given one asked to start, as the system would. */
    static <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
