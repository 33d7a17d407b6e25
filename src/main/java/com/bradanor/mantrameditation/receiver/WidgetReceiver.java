/*
 * Drives the home-screen widget: each widget gets a play/pause button, a stop button and an image
 * that opens MantraActivity. The two control buttons send a broadcast with a private action back
 * to this receiver, and the command travels as the fragment of its data URI. onReceive rebinds the
 * clicks and hands that command to onHandleAction, which pauses, resumes or stops the shared
 * players in PublicClass and redraws the button images. onUpdate also starts UpdateServices, which
 * fills in the mantra name, count and play state.
 */
package com.bradanor.mantrameditation.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradanor.mantrameditation.MantraActivity;
import com.bradanor.mantrameditation.R;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;

public class WidgetReceiver extends AppWidgetProvider {
    public static final String TAG = "APP_WIDGET";
    public static final String URI_SCHEME = "images_widget";
    private static final String ACTION_WIDGET_CONTROL = "com.kp.mantra.WIDGET_CONTROL";
    /**
     * cm, rview and appid are overwritten on each onUpdate, and onReceive also replaces rview.
     */
    public static Context cm;
    public static RemoteViews rview;
    public static int[] appid;
    public static Long refTimeMS;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        cm = context;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        appid = appWidgetIds;
        rview = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        // Every id gets its click intents bound onto the same shared RemoteViews, and each call
        // also pushes those views to that widget.
        for (int widgetId : appWidgetIds) {
            updateDisplayState(context, rview, widgetId);
        }

        // The ids travel under EXTRA_APPWIDGET_IDS, the key UpdateServices reads to redraw each
        // widget with the playback state.
        Intent serviceIntent = new Intent(context, UpdateServices.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        // Pushes the bound views to all ids before the service thread sets the state text and
        // images.
        appWidgetManager.updateAppWidget(appWidgetIds, rview);
        cm.startService(serviceIntent);
    }

    //Binds the widget's click actions and pushes the views to the widget
    public void updateDisplayState(Context context, RemoteViews rview, int appWidgetId) {
        //PlayPause Button Map Pending Intent
        PendingIntent pendingIntent = makeControlPendingIntent(context, "playpause", appWidgetId);
        rview.setOnClickPendingIntent(R.id.imageView2, pendingIntent);

        //Stop Button Map Pending Intent
        pendingIntent = makeControlPendingIntent(context, "stop", appWidgetId);
        rview.setOnClickPendingIntent(R.id.imageView3, pendingIntent);

        //Text Button Map Pending Intent
        Intent intent = new Intent(context, MantraActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent for
        // opening the activity.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rview.setOnClickPendingIntent(R.id.imageView1, pendingIntent);

        // updateDisplayState pushes the views itself, so its callers need no separate
        // updateAppWidget.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rview);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("Alex Doe", "OnReceive:Action: " + action);

        // Broadcasts that are not from the widget's own buttons may carry no id and then get
        // INVALID_APPWIDGET_ID, which keeps onHandleAction from running.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // The control PendingIntents are FLAG_ONE_SHOT, so a click uses one up; rebinding on every
        // broadcast gives the buttons fresh ones.
        rview = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        updateDisplayState(context, rview, appWidgetId);

        if (ACTION_WIDGET_CONTROL.equals(action)) {
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Uri data = intent.getData();
                onHandleAction(context, appWidgetId, data);
            }
        }
        // The superclass then routes the standard widget broadcasts to onUpdate and onDeleted.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    private PendingIntent makeControlPendingIntent(Context context, String type, int appWidgetId) {
        Intent intent = new Intent();

        intent.setAction(ACTION_WIDGET_CONTROL);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/#" + type), String.valueOf(appWidgetId));
        intent.setData(data);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    public void onHandleAction(Context context, int appWidgetId, Uri data) {
        RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // Expects a data URI with a fragment, as makeControlPendingIntent sets; the fragment is
        // matched ignoring case.
        String fragment = data.getFragment();
        if (fragment.equalsIgnoreCase("playpause")) {
            boolean mplPlaying = false, mpluriPlaying = false;
            boolean mplFailed = false, mpluriFailed = false;
            // Each isPlaying is guarded on its own, so a missing or unusable player counts as
            // failed and does not stop the other from being checked.
            try {
                mplPlaying = PublicClass.mpl.isPlaying();
            } catch (Exception e) {
                mplFailed = true;
            }
            try {
                mpluriPlaying = PublicClass.mpluri.isPlaying();
            } catch (Exception e) {
                mpluriFailed = true;
            }

            if (mplPlaying || mpluriPlaying) {
                // Something is playing, pause it
                rviews.setImageViewResource(R.id.imageView2, R.drawable.wplay);
                // An empty filename makes mpl the active player; a non-empty one makes mpluri
                // active, so only the active player is paused.
                if (mplPlaying && PublicClass.filename.equals("")) {
                    PublicClass.mpl.pause();
                }
                if (mpluriPlaying && !PublicClass.filename.equals("")) {
                    PublicClass.mpluri.pause();
                }
            } else {
                // With both players failed, nothing changes and the button image stays as it was.
                if (mplFailed && mpluriFailed) {
                    // Neither player is usable
                } else if (PublicClass.Total != 0) {
                    // Nothing is playing, resume the current player
                    rviews.setImageViewResource(R.id.imageView2, R.drawable.wpause);
                    if (!mpluriFailed && !PublicClass.filename.equals("")) {
                        PublicClass.mpluri.start();
                    }
                    if (!mplFailed && PublicClass.filename.equals("")) {
                        PublicClass.mpl.start();
                    }
                }
            }
        } else if (fragment.equalsIgnoreCase("stop")) {
            // Counters and players are reset only when both count and Total are non-zero; the
            // widget gets its idle look either way.
            if (PublicClass.count != 0 && PublicClass.Total != 0) {
                PublicClass.count = 0;
                PublicClass.Total = 0;
                try {
                    if (!PublicClass.filename.equals("")) {
                        PublicClass.mpluri.stop();
                        PublicClass.filename = "";
                        // mpluri is released and replaced with a new MediaPlayer, so later
                        // isPlaying calls reach a live object and filename is cleared to match.
                        PublicClass.mpluri.release();
                        PublicClass.mpluri = null;
                        PublicClass.mpluri = new MediaPlayer();
                    } else {
                        PublicClass.mpl.stop();
                    }
                } catch (Exception e) {
                }
            }
            rviews.setTextViewText(R.id.update, "Mantra");
            rviews.setImageViewResource(R.id.imageView2, R.drawable.wplay);
            rviews.setImageViewResource(R.id.imageView1, R.drawable.custom);
        }
        // Rebinds the clicks onto rviews and pushes the new images to the widget.
        updateDisplayState(context, rviews, appWidgetId);
    }


}
