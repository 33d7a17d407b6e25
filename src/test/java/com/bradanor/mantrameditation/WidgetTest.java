/*
 * Checks the home screen widget end to end. Placing a widget records its id in
 * WidgetReceiver.appid, and each UpdateServices run redraws it with the mantra name, the count and
 * a play or pause icon. Its buttons must pause, resume and stop the built-in player. The shadow of
 * AppWidgetManager drops updates addressed to the invalid id. A restart with a null intent must
 * still redraw every placed widget.
 */
package com.bradanor.mantrameditation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.DeviceWidgetHost.class)
public class WidgetTest extends AppTest {
    /** Robolectric's widget host, ignoring an update for an id it has no widget for, as a device does. */
    @Implements(AppWidgetManager.class)
    public static class DeviceWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Updates for INVALID_APPWIDGET_ID stop here and never reach the base shadow.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                super.updateAppWidget(appWidgetId, views);
            }
        }
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Runs the UpdateServices start that the app asked for last, until the service stops itself. */
    private void runUpdateService() throws InterruptedException {
        // getNextStartedService consumes each intent, so after the loop only the last one is kept;
        // if none was started, start stays null and the next line throws.
        Intent start = null;
        while (shadowOf(app).peekNextStartedService() != null) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(UpdateServices.class.getName(), start.getComponent().getClassName());
        ServiceController<UpdateServices> service =
                Robolectric.buildService(UpdateServices.class, start).create().startCommand(0, 1);
        // Polls up to 500 times, 10 ms apart, about five seconds in all, for the service to stop
        // itself.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Idling the main looper runs anything posted to the main thread before the widget views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(View widget, int id) {
        // Reads the resource an ImageView's drawable came from, to tell the wplay, wpause and
        // mantra images apart.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsAndControlsASession() throws Exception {
        // Robolectric matches the manifest's receivers by action alone; a device also matches the
        // control filter's data scheme, as this registration does.
        IntentFilter control = new IntentFilter("com.kp.mantra.WIDGET_CONTROL");
        // The scheme comes from WidgetReceiver itself, so the filter matches the control intents
        // its widget buttons send.
        control.addDataScheme(WidgetReceiver.URI_SCHEME);
        app.registerReceiver(new WidgetReceiver(), control);

        // createWidget goes through the receiver's update, which is expected to record the new id
        // in appid and ask for an UpdateServices run.
        int id = widgets().createWidget(WidgetReceiver.class, R.layout.widget_main);
        assertArrayEquals(new int[]{id}, WidgetReceiver.appid);
        runUpdateService();
        View widget = widgets().getViewFor(id);
        // With no session, the widget shows just Mantra and the play icon.
        assertEquals("Mantra", text(widget, R.id.update));
        assertEquals(R.drawable.wplay, icon(widget, R.id.imageView2));

        MantraPlayActivity play = Robolectric.buildActivity(MantraPlayActivity.class).setup().get();
        click(play, R.id.lr_btn11);
        playFor(2);
        runUpdateService();
        widget = widgets().getViewFor(id);
        // After 11 is pressed and two sounds play, the text joins the name, four spaces and the
        // count 3/11, beside the Om image and the pause icon.
        assertEquals("Om    3/11", text(widget, R.id.update));
        assertEquals(R.drawable.om, icon(widget, R.id.imageView1));
        assertEquals(R.drawable.wpause, icon(widget, R.id.imageView2));

        // The click fires the button's pending broadcast; idling delivers it to the registered
        // receiver, which must pause mpl and redraw the play icon.
        widget.findViewById(R.id.imageView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PublicClass.mpl.isPlaying());
        assertEquals(R.drawable.wplay, icon(widgets().getViewFor(id), R.id.imageView2));
        widgets().getViewFor(id).findViewById(R.id.imageView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PublicClass.mpl.isPlaying());

        // imageView3 stops the session: the player stops, Total goes to 0 and the text falls back
        // to Mantra.
        widgets().getViewFor(id).findViewById(R.id.imageView3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PublicClass.mpl.isPlaying());
        assertEquals(0, PublicClass.Total);
        assertEquals("Mantra", text(widgets().getViewFor(id), R.id.update));
    }

    @Test
    public void stickyRestartWithoutIntentRedrawsEveryWidget() throws Exception {
        int id = widgets().createWidget(WidgetReceiver.class, R.layout.widget_main);
        // Setting Total to 11 and count to 4 directly, with position still 0, gives a session the
        // redraw must show as Om 4/11.
        PublicClass.Total = 11;
        PublicClass.count = 4;
        UpdateServices service = Robolectric.buildService(UpdateServices.class).create().get();
        // A null intent is what the system passes when it restarts a START_STICKY service; the
        // service must still stop itself and redraw the placed widget.
        service.onStartCommand(null, 0, 1);
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Om    4/11", text(widgets().getViewFor(id), R.id.update));
    }
}
