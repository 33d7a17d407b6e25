/*
 * Checks the main screen. Its list must show each name in PublicClass.ListCat in order, and its
 * menu items must open store pages. Back while a built-in mantra plays must ask whether to keep
 * playing and then refresh the widgets. A session that is already running must send the user
 * straight to the matching player.
 */
package com.bradanor.mantrameditation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MantraActivityTest extends AppTest {
    @Test
    public void mainScreenListsEachMantra() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        assertEquals("Mantra", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.listView1);
        // The list must have one row per ListCat entry, each row's text view showing that entry in
        // the same order.
        assertEquals(PublicClass.ListCat.length, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(PublicClass.ListCat[i],
                    ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
    }

    @Test
    public void menuOpensTheStorePages() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        // clickMenuItem runs the options-item handler; each item must start a VIEW intent, the
        // first with a web address and the second with a market-scheme address for this package.
        shadowOf(main).clickMenuItem(R.id.OtherApp);
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                other.getDataString());
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.bradanor.mantrameditation",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backWhilePlayingCanKeepPlayingInTheBackground() {
        // One widget id is set so the test can check that the refresh intent carries it as
        // appWidgetIds.
        WidgetReceiver.appid = new int[]{7};
        // Starting mpl before the activity is created puts the app in the state of a session left
        // running.
        PublicClass.mpl = MediaPlayer.create(app, PublicClass.ListMantra[0]);
        PublicClass.mpl.start();
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        main.onBackPressed();
        // Yes is expected to finish the screen and leave the player running.
        assertEquals("Are you want to Play in Background?", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        assertTrue(PublicClass.mpl.isPlaying());
        // The refresh must start UpdateServices, passing the ids held in WidgetReceiver.appid.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServices.class.getName(), refresh.getComponent().getClassName());
        assertArrayEquals(new int[]{7}, refresh.getIntArrayExtra("appWidgetIds"));
    }

    @Test
    public void reopeningWhilePlayingShowsThePlayer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PublicClass.mpl = MediaPlayer.create(app, PublicClass.ListMantra[0]);
        PublicClass.mpl.start();
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        // While mpl plays, creating the main screen is expected to forward the user to
        // MantraPlayActivity.
        assertEquals(MantraPlayActivity.class.getName(), nextStarted(main));

        // With mpl stopped and mpluri started instead, the same check must now open the custom
        // player, so each player is looked at.
        PublicClass.mpl.stop();
        registerSound("/sdcard/Music/own.mp3");
        PublicClass.mpluri.setDataSource("/sdcard/Music/own.mp3");
        PublicClass.mpluri.prepare();
        PublicClass.mpluri.start();
        main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        assertEquals(CustomMantraActivity.class.getName(), nextStarted(main));
    }
}
