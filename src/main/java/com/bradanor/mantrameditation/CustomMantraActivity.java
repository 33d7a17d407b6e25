/*
 * Plays one audio track a chosen number of times in a row and shows progress as "count/Total". The
 * repetition state lives in static fields of PublicClass (the player mpluri, count, Total,
 * filename, position), so it outlives this activity and is still there when the screen is
 * reopened. CheckPlay sets a new Total and restarts at count 1. startPlay rebuilds the player for
 * the track and installs a completion listener that raises count and replays until count reaches
 * Total, then finishes the activity and clears the state. Most playback changes end with
 * startTheService, which passes the widget ids held in WidgetReceiver.appid to UpdateServices.
 */
package com.bradanor.mantrameditation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;
import com.bradanor.mantrameditation.views.LayoutRipple;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class CustomMantraActivity extends AppCompatActivity {
    LayoutRipple lr_play, lr_stop, lr_btn_more, lr_btn1, lr_btn11, lr_btn108;
    TextView tvCount;
    ImageView iv, iv_play, iv_stop, ad_close;
    private AdView mAdView;
    /**
     * Holds "Play" when idle or paused and "Pause" while playing, matching the icon on the play
     * button. It is compared by reference with == and != below; that matches because every value
     * assigned is a string literal, and equal literals are the same interned object.
     */
    String play = "Play";
    boolean Is_adShow= true;
    /** The track this screen was opened for; Stop clears PublicClass.filename, Play sets it again. */
    String file = PublicClass.filename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mantra);
        Toolbar toolbar = findViewById(R.id.toolbar_play);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Mantra Play");

        iv = findViewById(R.id.imageView1);
        tvCount = findViewById(R.id.textCount);
        lr_play = findViewById(R.id.lr_play);
        lr_stop = findViewById(R.id.lr_stop);
        lr_btn_more = findViewById(R.id.lr_btn_more);
        lr_btn1 = findViewById(R.id.lr_btn1);
        lr_btn11 = findViewById(R.id.lr_btn11);
        lr_btn108 = findViewById(R.id.lr_btn108);
        iv_play = findViewById(R.id.iv_play);
        iv_stop = findViewById(R.id.iv_stop);
        // Set Font Carleton.ttf for the repetition counter text
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/Carleton.ttf");
        tvCount.setTypeface(tf);

        // onBackPressed stores the current position in oldposition. If a different track is opened
        // now, the old run's counters are reset to 0/0 so its progress is not shown for this
        // track.
        if (PublicClass.oldposition != PublicClass.position) {
            PublicClass.count = 0;
            PublicClass.Total = 0;
        }
        // mpluri may be null or unusable on a first visit, and any exception simply leaves the
        // screen in its idle Play state. If a run is still playing from an earlier visit, its
        // count and the pause icon are restored.
        try {
            if (PublicClass.mpluri.isPlaying()) {
                tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
                iv_play.setBackgroundResource(0);
                iv_play.setBackgroundResource(R.drawable.pause_bg);
                play = "Pause";
            }
        } catch (Exception e) {
        }
        lr_btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDialog();
            }
        });
        // Re-attaches the repetition logic to the existing shared player so a run started on an
        // earlier visit updates this screen's counter. For example, at 3/11 a completion makes it
        // 4/11, shows a toast and replays; at 11/11 it finishes the activity and resets the state
        // to 0/0.
        PublicClass.mpluri.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (PublicClass.count < PublicClass.Total) {
                    PublicClass.count++;
                    String progress = PublicClass.count + "/" + PublicClass.Total;
                    Toast.makeText(getApplicationContext(),
                            progress, Toast.LENGTH_LONG).show();
                    tvCount.setText(progress);
                    startPlay();
                } else {
                    // finish() only schedules the activity to close, so the clean-up and widget
                    // refresh below still run.
                    finish();
                    PublicClass.filename = "";
                    startTheService();
                    PublicClass.count = 0;
                    PublicClass.Total = 0;
                }
            }
        });
        lr_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (play == "Play") {
                    // Both counters set means a run was paused, so the same player resumes from
                    // where it stopped instead of restarting the track.
                    if (PublicClass.count != 0 && PublicClass.Total != 0) {
                        PublicClass.mpluri.start();
                        startTheService();
                        tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
                        iv_play.setBackgroundResource(0);
                        iv_play.setBackgroundResource(R.drawable.pause_bg);
                        play = "Pause";
                    } else {
                        // 0/0 means there is no run, so Play starts a single repetition shown as
                        // 1/1 through a fresh player. If only one counter is zero, nothing
                        // happens.
                        if (PublicClass.count == 0 && PublicClass.Total == 0) {
                            PublicClass.count = 1;
                            PublicClass.Total = 1;
                            tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
                            iv_play.setBackgroundResource(0);
                            iv_play.setBackgroundResource(R.drawable.pause_bg);
                            play = "Pause";
                            startTheService();
                            startPlay();
                        }
                    }
                } else {
                    if (play != "Play") {
                        PublicClass.mpluri.pause();
                        startTheService();
                        iv_play.setBackgroundResource(0);
                        iv_play.setBackgroundResource(R.drawable.play_bg);
                        play = "Play";
                    }
                }
            }
        });
        lr_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an active run, stop() ends playback and the counters and filename are
                // cleared, so the next Play takes the 0/0 path and startPlay builds a new player.
                // Without a run, a playing track is only paused.
                if (PublicClass.count != 0 && PublicClass.Total != 0) {
                    PublicClass.mpluri.stop();
                    PublicClass.filename = "";
                    PublicClass.count = 0;
                    PublicClass.Total = 0;
                    tvCount.setText("");
                    iv_play.setBackgroundResource(0);
                    iv_play.setBackgroundResource(R.drawable.play_bg);
                    play = "Play";
                } else {
                    if (play != "Play") {
                        PublicClass.mpluri.pause();
                        iv_play.setBackgroundResource(0);
                        iv_play.setBackgroundResource(R.drawable.play_bg);
                        play = "Play";
                    }
                }
                // The widget refresh runs in both cases, whether the run was stopped or only
                // paused.
                startTheService();
            }
        });
        // The preset buttons ask for 1, 11 or 108 repetitions, all through CheckPlay, which asks
        // before replacing a run that is already playing.
        lr_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckPlay(1);
            }
        });
        lr_btn11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckPlay(11);
            }
        });
        lr_btn108.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckPlay(108);
            }
        });

        showAds();
    }

    /**
     * Initializes the Mobile Ads SDK and loads a banner into ad_view_custom. The mAdView kept here
     * is what onResume and onDestroy forward lifecycle events to.
     */
    void showAds(){
        // Banner Ad
        MobileAds.initialize(this);
        mAdView = findViewById(R.id.ad_view_custom);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow goes through onBackPressed so it does the same position and
            // filename bookkeeping as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Recording the position lets the next onCreate tell whether the same track was reopened
        // and keep its counters.
        PublicClass.oldposition = PublicClass.position;
        try {
            // While the player is playing, filename is kept and playback continues after the
            // screen closes. If it is paused, stopped or throws, filename is cleared.
            if (PublicClass.mpluri.isPlaying()) {
            } else {
                PublicClass.filename = "";
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Shows a full-screen translucent dialog for a custom repetition count. It cannot be cancelled
     * by the back key, so only OK with a valid number or the Back button closes it.
     */
    public void ShowDialog() {
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        dialog.show();

        Button button_ok = dialog.findViewById(R.id.buttonOk);
        Button button_cancel = dialog.findViewById(R.id.buttonBack);
        final EditText et = dialog.findViewById(R.id.editTextCount);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input of six or more characters are rejected before parsing, so
                // parseLong sees at most five characters.
                if (et.getText().toString().equals("")
                        || et.getText().length() >= 6) {
                    Toast.makeText(getApplicationContext(),
                            "This is not Valid Value.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only 1 to 11111 passes. For example, "108" starts 108 repetitions, while
                    // "99999" and "0" both show the invalid-value toast and leave the dialog open.
                    if (Long.parseLong(et.getText().toString()) > 11111
                            || Long.parseLong(et.getText().toString()) <= 0) {
                        Toast.makeText(getApplicationContext(),
                                "This is not Valid Value.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Total changes only in CheckPlay, so "No" there keeps the running count.
                        int total = Integer.parseInt(et.getText().toString());
                        if (total != 0) {
                            dialog.dismiss();
                            CheckPlay(total);
                        }
                    }
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * While the player is playing, the new total needs confirmation: Yes restarts the run at
     * 1/total, and No leaves the player and counters untouched. When nothing is playing, the run
     * starts at once; for example, CheckPlay(11) sets Total 11 and count 1, starts the track and
     * shows "1/11".
     */
    public void CheckPlay(final int total) {
        try {
            if (PublicClass.mpluri.isPlaying()) {
                new AlertDialog.Builder(this)
                        .setMessage("Change Count ?")
                        .setTitle("Play.....")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        PublicClass.Total = total;
                                        PublicClass.count = 1;
                                        startPlay();
                                        tvCount.setText(PublicClass.count + "/"
                                                + PublicClass.Total);
                                        iv_play.setBackgroundResource(0);
                                        iv_play.setBackgroundResource(R.drawable.pause_bg);
                                        play = "Pause";
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            } else {
                PublicClass.Total = total;
                PublicClass.count = 1;
                startPlay();
                tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
                iv_play.setBackgroundResource(0);
                iv_play.setBackgroundResource(R.drawable.pause_bg);
                play = "Pause";
                // Replaces the completion listener that startPlay just installed with one that
                // behaves the same way. It raises count until it equals Total, then closes the
                // screen and resets the state.
                PublicClass.mpluri
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (PublicClass.count < PublicClass.Total) {
                                    PublicClass.count++;
                                    String progress = PublicClass.count + "/"
                                            + PublicClass.Total;
                                    Toast.makeText(getApplicationContext(),
                                            progress, Toast.LENGTH_LONG).show();
                                    tvCount.setText(progress);
                                    startPlay();
                                } else {
                                    finish();
                                    PublicClass.filename = "";
                                    startTheService();
                                    PublicClass.count = 0;
                                    PublicClass.Total = 0;
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Reached when mpluri is null or isPlaying throws. That case is treated like "not
            // playing" and starts the new run directly.
            PublicClass.Total = total;
            PublicClass.count = 1;
            startPlay();
            tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
            iv_play.setBackgroundResource(0);
            iv_play.setBackgroundResource(R.drawable.pause_bg);
            play = "Pause";
            PublicClass.mpluri
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (PublicClass.count < PublicClass.Total) {
                                PublicClass.count++;
                                String progress = PublicClass.count + "/"
                                        + PublicClass.Total;
                                Toast.makeText(getApplicationContext(), progress,
                                        Toast.LENGTH_LONG).show();
                                tvCount.setText(progress);
                                startPlay();
                            } else {
                                finish();
                                PublicClass.filename = "";
                                startTheService();
                                PublicClass.count = 0;
                                PublicClass.Total = 0;
                            }
                        }
                    });
        }
    }

    /**
     * Every repetition gets a new player: the old one is released, with errors ignored in case it
     * is null or already released, and a new one is built for this screen's track. If setting the
     * data source or preparing fails, the error is swallowed. mpluri is then left holding a new
     * player that has not started, and no widget refresh is sent.
     */
    public void startPlay() {
        try {
            PublicClass.mpluri.release();
        } catch (Exception e) {
        }
        try {
            PublicClass.mpluri = null;
            PublicClass.mpluri = new MediaPlayer();
            PublicClass.filename = file;
            PublicClass.mpluri.setDataSource(PublicClass.filename);
            // prepare() is synchronous and blocks the calling thread, here the UI thread, until
            // the source is ready to play.
            PublicClass.mpluri.prepare();
            PublicClass.mpluri.start();
            PublicClass.mpluri
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each completion below Total calls startPlay again, which swaps in a
                            // fresh player and a new copy of this listener. The count therefore
                            // goes up by exactly one per finished playback.
                            if (PublicClass.count < PublicClass.Total) {
                                PublicClass.count++;
                                String progress = PublicClass.count + "/"
                                        + PublicClass.Total;
                                Toast.makeText(getApplicationContext(),
                                        progress, Toast.LENGTH_LONG).show();
                                tvCount.setText(progress);
                                startPlay();
                            } else {
                                finish();
                                PublicClass.filename = "";
                                startTheService();
                                PublicClass.count = 0;
                                PublicClass.Total = 0;
                            }
                        }
                    });
            // The widget refresh runs only after playback has actually started.
            startTheService();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until WidgetReceiver.appid has been set. After that, the stored ids are sent to
     * UpdateServices as EXTRA_APPWIDGET_IDS each time playback state changes.
     */
    public void startTheService() {
        if (WidgetReceiver.appid == null) {
            return;
        }
        Intent i = new Intent(CustomMantraActivity.this, UpdateServices.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, WidgetReceiver.appid);
        startService(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner view that showAds has not yet assigned.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy() so its resources are freed while the
        // activity still exists.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
