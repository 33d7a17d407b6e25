/*
 * Drives the player for the user's own file through its screens. A fake media store supplies the
 * audio rows, and the picker is expected to list a.mp3 and B.MP3 but drop c.ogg. Picking a file
 * stores its path and opens the custom player, and the tests then check the running count, a No in
 * the change-count dialog, Stop, and the storage permission request. Each test relies on AppTest
 * resetting the shared static playback state before it runs.
 */
package com.bradanor.mantrameditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class CustomPlayTest extends AppTest {
    /** The device's media store: the audio rows of each volume, as the test gives them. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Maps each volume's content URI to the display names it returns; a query for a URI never
         * put here makes names.get return null and the loop throw.
         */
        final Map<Uri, String[]> names = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's projection, and add(column, value) ignores
            // columns outside it, so only the columns the app asked for are filled.
            MatrixCursor rows = new MatrixCursor(projection);
            for (String name : names.get(uri)) {
                // Each row's DATA path is /sdcard/Music/ plus the name, which is the value the
                // picker is expected to copy into PublicClass.filename.
                rows.newRow().add(MediaStore.Audio.Media.DISPLAY_NAME, name)
                        .add(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + name);
            }
            return rows;
        }

        /**
         * onCreate returns true to report the provider loaded; the remaining methods return null
         * or 0, since the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedMp3PlaysElevenTimes() {
        // Granting read storage lets the first button open the picker instead of asking for
        // permission, the case the second test covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreRows media = new MediaStoreRows();
        // Two volumes are filled to show that the picker reads both: a.mp3 from external, B.MP3
        // from internal, and c.ogg, which the list must leave out.
        media.names.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"a.mp3", "c.ogg"});
        media.names.put(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"B.MP3"});
        // Registering under the media store authority routes the app's content resolver queries to
        // this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        click(main, R.id.layView1);
        SelectMantraActivity select = opened(main, SelectMantraActivity.class);
        assertEquals("Select Mantra", select.getSupportActionBar().getTitle());
        ListView list = select.findViewById(R.id.list1);
        // Two rows, not three: c.ogg is dropped, and the upper-case B.MP3 still counts as an mp3.
        assertEquals(2, list.getChildCount());
        assertEquals("a.mp3", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("B.MP3", ((TextView) list.getChildAt(1)).getText().toString());

        // Clicking row 1 picks B.MP3; the picker must finish and store the full path taken from
        // the DATA column.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(select.isFinishing());
        assertEquals("/sdcard/Music/B.MP3", PublicClass.filename);
        // The picked path is registered with the shadow decoder so the player can prepare it as a
        // one-second track.
        registerSound(PublicClass.filename);
        CustomMantraActivity custom = opened(select, CustomMantraActivity.class);
        assertEquals("Mantra Play", custom.getSupportActionBar().getTitle());
        // lr_btn11 starts an 11-repeat session, so the first play shows 1/11.
        click(custom, R.id.lr_btn11);
        assertEquals("1/11", text(custom.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpluri.isPlaying());
        // Two more one-second plays move the count from 1/11 to 3/11.
        playFor(2);
        assertEquals("3/11", text(custom.getWindow().getDecorView(), R.id.textCount));

        // While the custom file plays, the main screen's first button is expected to reopen the
        // custom player rather than the picker.
        click(main, R.id.layView1);
        CustomMantraActivity reopened = opened(main, CustomMantraActivity.class);
        // Plays 3 through 11 complete within these nine seconds, so the session ends: the player
        // closes, and the file path and total reset.
        playFor(9);
        assertTrue(reopened.isFinishing());
        assertEquals("", PublicClass.filename);
        assertEquals(0, PublicClass.Total);
    }

    @Test
    public void withoutStoragePermissionTheButtonOnlyAsks() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        click(main, R.id.layView1);
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void noKeepsTheCountAndStopEndsTheSessionUntilPlay() {
        // Setting filename directly points the custom player at that file without going through
        // the picker.
        PublicClass.filename = "/sdcard/Music/own.mp3";
        registerSound(PublicClass.filename);
        // Records one widget id in WidgetReceiver.appid, as a placed widget would.
        WidgetReceiver.appid = new int[]{3};
        CustomMantraActivity custom = Robolectric.buildActivity(CustomMantraActivity.class).setup().get();
        // lr_btn108 starts a 108-repeat session on the file.
        click(custom, R.id.lr_btn108);
        assertTrue(PublicClass.mpluri.isPlaying());
        click(custom, R.id.lr_btn_more);
        Dialog more = ShadowDialog.getLatestDialog();
        ((EditText) more.findViewById(R.id.editTextCount)).setText("50");
        // Asking for 50 while a session runs is expected to raise a confirm dialog, and No must
        // keep the total at 108.
        more.findViewById(R.id.buttonOk).performClick();
        assertEquals("Change Count ?", answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(108, PublicClass.Total);
        // getNextStartedService removes each intent it returns, so this loop empties the queue.
        while (shadowOf(app).getNextStartedService() != null) {
            // only the refresh that Stop asks for is looked at
        }
        // Stop must end the session: the player stops, the file path and total are cleared, and
        // the count text goes blank.
        click(custom, R.id.lr_stop);
        assertFalse(PublicClass.mpluri.isPlaying());
        assertEquals("", PublicClass.filename);
        assertEquals(0, PublicClass.Total);
        assertEquals("", text(custom.getWindow().getDecorView(), R.id.textCount));
        assertEquals(UpdateServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Play after Stop starts a one-repeat session, 1/1, and the custom player runs again even
        // though filename was cleared.
        click(custom, R.id.lr_play);
        assertEquals("1/1", text(custom.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpluri.isPlaying());
    }
}
