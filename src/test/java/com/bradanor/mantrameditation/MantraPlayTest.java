/*
 * Exercises the built-in mantra player. A tapped row opens it titled with that mantra, and the 11,
 * 108 and custom count buttons set the session total. Play toggles between pause and resume along
 * with its icon, Stop clears the session, and a No in the change-count dialog keeps the running
 * total. The main screen must ask before switching mantra while one plays. Counts advance once per
 * one-second sound, as set up in AppTest.
 */
package com.bradanor.mantrameditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;

import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MantraPlayTest extends AppTest {
    @Test
    public void tappedMantraPlaysElevenTimesThenCloses() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        // performItemClick on row 1 picks Gayatri Mantra, which must become the player's title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MantraPlayActivity play = opened(main, MantraPlayActivity.class);
        assertEquals("Gayatri Mantra", play.getSupportActionBar().getTitle());

        click(play, R.id.lr_btn11);
        assertEquals("1/11", text(play.getWindow().getDecorView(), R.id.textCount));
        playFor(2);
        assertEquals("3/11", text(play.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpl.isPlaying());
        // Nine more sounds complete repeats 3 through 11, so the screen must finish and both count
        // and Total reset to 0.
        playFor(9);
        assertTrue(play.isFinishing());
        assertEquals(0, PublicClass.count);
        assertEquals(0, PublicClass.Total);
    }

    private MantraPlayActivity openPlayer() {
        return Robolectric.buildActivity(MantraPlayActivity.class).setup().get();
    }

    /**
     * Reads which drawable resource the play button's background was inflated from, to tell the
     * play and pause icons apart.
     */
    private static int icon(MantraPlayActivity play) {
        return shadowOf(play.findViewById(R.id.iv_play).getBackground()).getCreatedFromResId();
    }

    @Test
    public void moreDialogAcceptsOnlyOneTo11111() {
        MantraPlayActivity play = openPlayer();
        click(play, R.id.lr_btn_more);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText count = dialog.findViewById(R.id.editTextCount);
        // Empty, zero and 11112 must each be rejected with a toast while the dialog stays open, so
        // accepted counts lie between 1 and 11111.
        for (String wrong : new String[]{"", "0", "11112"}) {
            count.setText(wrong);
            dialog.findViewById(R.id.buttonOk).performClick();
            assertEquals("This is not Valid Value.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // The upper bound itself is accepted: the dialog closes and a session of 11111 starts at
        // 1.
        count.setText("11111");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1/11111", text(play.getWindow().getDecorView(), R.id.textCount));

        click(play, R.id.lr_btn_more);
        // buttonBack must close the dialog without setting a new count.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBack).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playPausesResumesAndStopClears() {
        MantraPlayActivity play = openPlayer();
        // Play with no count chosen starts a one-repeat session, 1/1.
        click(play, R.id.lr_play);
        assertEquals("1/1", text(play.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpl.isPlaying());
        click(play, R.id.lr_btn108);
        // Yes switches the running session to 108; after one more sound the count reads 2.
        answer(DialogInterface.BUTTON_POSITIVE);
        playFor(1);
        // The first Play press pauses and shows the play icon; the second resumes without moving
        // the count, so it stays at 2/108.
        click(play, R.id.lr_play);
        assertFalse(PublicClass.mpl.isPlaying());
        assertEquals(R.drawable.play_bg, icon(play));
        click(play, R.id.lr_play);
        assertTrue(PublicClass.mpl.isPlaying());
        assertEquals(R.drawable.pause_bg, icon(play));
        assertEquals("2/108", text(play.getWindow().getDecorView(), R.id.textCount));
        // Stop must stop mpl, blank the count and set Total to 0.
        click(play, R.id.lr_stop);
        assertFalse(PublicClass.mpl.isPlaying());
        assertEquals("", text(play.getWindow().getDecorView(), R.id.textCount));
        assertEquals(0, PublicClass.Total);
    }

    @Test
    public void noKeepsTheRunningCount() {
        MantraPlayActivity play = openPlayer();
        click(play, R.id.lr_btn11);
        // Pressing 108 during an 11 session asks before changing the count; No keeps 11, and so
        // does No to the custom 50 below.
        click(play, R.id.lr_btn108);
        assertEquals("Change Mantra Count ?", answer(DialogInterface.BUTTON_NEGATIVE));
        click(play, R.id.lr_btn_more);
        Dialog more = ShadowDialog.getLatestDialog();
        ((EditText) more.findViewById(R.id.editTextCount)).setText("50");
        more.findViewById(R.id.buttonOk).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(11, PublicClass.Total);
        assertEquals("1/11", text(play.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpl.isPlaying());
    }

    @Test
    public void anotherMantraOpenedWhilePlayingStartsIdle() {
        MantraPlayActivity play = openPlayer();
        click(play, R.id.lr_btn11);
        MediaPlayer old = PublicClass.mpl;
        // Back on the player does not stop mpl; old keeps a reference so the test can later see
        // whether that player was stopped.
        play.onBackPressed();
        PublicClass.position = 3; // as a push message with dayId 3 sets it
        ActivityController<MantraPlayActivity> screen =
                Robolectric.buildActivity(MantraPlayActivity.class).setup();
        MantraPlayActivity other = screen.get();
        assertEquals("Maha Mrityunjaya Mantra", other.getSupportActionBar().getTitle());
        // Opening a different mantra must stop the old player and show the play icon, so the new
        // screen starts idle.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(old).getState());
        assertEquals(R.drawable.play_bg, icon(other));
        click(other, R.id.lr_btn11);
        // recreate rebuilds the activity, as a configuration change does; the new instance must
        // show the running 1/11 and leave mpl playing.
        other = screen.recreate().get();
        assertEquals("1/11", text(other.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpl.isPlaying());
    }

    @Test
    public void mainScreenAsksBeforeSwitchingMantra() {
        MantraPlayActivity play = openPlayer();
        click(play, R.id.lr_btn11);
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        // With a session running, the main screen forwards to the player at once; that start is
        // consumed so the next checks see only the starts the list causes.
        shadowOf(main).getNextStartedActivity();
        ListView list = main.findViewById(R.id.listView1);
        // Tapping the mantra that is already playing opens its player without asking.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(MantraPlayActivity.class.getName(), nextStarted(main));

        // Tapping another mantra asks first, naming the one that is playing; Yes opens the new one
        // and sets position to 3.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals("Now Play Om. Change Mantra?", answer(DialogInterface.BUTTON_POSITIVE));
        MantraPlayActivity other = opened(main, MantraPlayActivity.class);
        assertEquals("Maha Mrityunjaya Mantra", other.getSupportActionBar().getTitle());
        assertEquals(3, PublicClass.position);
    }
}
