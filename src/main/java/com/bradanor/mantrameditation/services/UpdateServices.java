/*
 * Redraws the widgets on a background thread: for each widget id it reads the shared playback
 * state in PublicClass, sets the mantra image and name, a play or pause button and a count/Total
 * text, then stops itself. WidgetReceiver starts it with the ids to redraw. START_STICKY lets the
 * system restart it, and the thread then redraws every widget of WidgetReceiver.
 */
package com.bradanor.mantrameditation.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradanor.mantrameditation.R;
import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.utils.PublicClass;

public class UpdateServices extends Service {
    public static final String TAG = "APP_WIDGET";
    public static long refTimeMS;
    private BackgroundThread background;
    public Intent savedIntent;

    public UpdateServices() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // background is assigned only in doThreadStart, so this relies on onStartCommand having
        // run at least once.
        background.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.savedIntent = intent;
        // Each start launches a new thread with its own intent. background keeps only the latest
        // one, so onDestroy interrupts only that thread.
        doThreadStart();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void doThreadStart() {
        background = new BackgroundThread();
        background.start();
    }

    private class BackgroundThread extends Thread {
        /**
         * Captured when the thread object is built, so a later onStartCommand that replaces
         * savedIntent does not change this thread's ids.
         */
        private final Intent startIntent = savedIntent;

        @Override
        public void run() {
            boolean mplPlaying = false, mpluriPlaying = false;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            // A sticky restart brings no intent; then every widget of this app is redrawn.
            int[] appWidgetIds = startIntent == null ? null
                    : startIntent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds == null) {
                appWidgetIds = appWidgetManager.getAppWidgetIds(
                        new ComponentName(getApplicationContext(), WidgetReceiver.class));
            }
            // stopSelf is reached only when at least one widget id exists.
            if (appWidgetIds.length > 0) {
                for (int appWidgetId : appWidgetIds) {
                    Log.i("In Update: ", "" + appWidgetId);
                    RemoteViews rviews = new RemoteViews(getPackageName(), R.layout.widget_main);
                    // Reset for each widget so that a failed check reads as not playing and not as
                    // the previous widget's result.
                    mplPlaying = false;
                    mpluriPlaying = false;
                    try {
                        mplPlaying = PublicClass.mpl.isPlaying();
                    } catch (Exception e) {
                    }
                    try {
                        mpluriPlaying = PublicClass.mpluri.isPlaying();
                    } catch (Exception e) {
                    }
                    // With position 2, count 5, Total 108 and mpl playing, the text becomes
                    // ListCat[2] followed by "    5/108", with the pause image.
                    if (PublicClass.Total != 0) {
                        String s = PublicClass.ListCat[PublicClass.position];
                        rviews.setImageViewResource(R.id.imageView1, PublicClass.ListImg[PublicClass.position]);
                        if (!mplPlaying && !mpluriPlaying) {
                            rviews.setImageViewResource(R.id.imageView2, R.drawable.wplay);
                        } else {
                            rviews.setImageViewResource(R.id.imageView2, R.drawable.wpause);
                            // When the custom-file player is playing, its image and the name
                            // "Custom Play" replace the list entry.
                            if (mpluriPlaying) {
                                rviews.setImageViewResource(R.id.imageView1, R.drawable.custom);
                                s = "Custom Play";
                            }
                        }
                        rviews.setTextViewText(R.id.update, s + "    " + PublicClass.count + "/" + PublicClass.Total);
                    } else {
                        rviews.setTextViewText(R.id.update, "Mantra");
                        rviews.setImageViewResource(R.id.imageView2, R.drawable.wplay);
                        rviews.setImageViewResource(R.id.imageView1, R.drawable.custom);
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, rviews);
                }
                // Stops the service once every listed widget has been redrawn.
                UpdateServices.this.stopSelf();
            }
        }
    }
}
