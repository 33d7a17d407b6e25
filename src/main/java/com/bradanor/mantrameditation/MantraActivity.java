/*
 * This activity is the start screen. It lists mantras through MantraListAdapter, offers a
 * custom-play row, and opens MantraPlayActivity, CustomMantraActivity or SelectMantraActivity
 * depending on which shared player is running. Playback state lives in static fields of
 * PublicClass (mpl, mpluri, filename, position, ListCat), which this screen reads and sometimes
 * stops before opening another player screen. Each click or back press first samples both players
 * into isPlayerPlaying and isCustomPlaying. When something is playing, a dialog asks before
 * switching. Banner and interstitial ads are loaded in onCreate, and leaving the screen either
 * keeps playback or resets the counters, refreshes the home widget and ends the process.
 */
package com.bradanor.mantrameditation;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradanor.mantrameditation.adapter.MantraListAdapter;
import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;
import com.bradanor.mantrameditation.utils.ShowLogToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MantraActivity extends AppCompatActivity {
    TextView custom;
    ListView mantraListView;
    MantraListAdapter adapter;
    LinearLayout playLayout;
    boolean flag = false;
    /**
     * Set to the application context in onCreate; being static, it is reachable without an
     * instance of this activity and does not hold the activity itself.
     */
    public static Context cm;
    /**
     * Becomes true only from the background-play dialog; once true, onBackPressed closes the
     * screen normally and leaves the players running instead of asking or exiting.
     */
    public boolean backgroundPlayChosen = false;

    /**
     * Refreshed at the start of each click and back press and read later by dialog handlers, so
     * they reflect player state when the dialog was built, not when Yes is tapped.
     */
    boolean isPlayerPlaying = false, isCustomPlaying = false;
    /**
     * Last tapped list row, handed to listItemClick.
     */
    int arg = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If isPlaying throws, the catch logs it and no screen is opened, so a failing check
            // counts as not playing.
            if (PublicClass.mpl.isPlaying()) {
                // A built-in mantra already playing sends the user straight to its play screen,
                // with this activity kept beneath it in the back stack.
                Intent newIntent = new Intent(MantraActivity.this, MantraPlayActivity.class);
                startActivity(newIntent);
            }
        } catch (Exception e) {
            ShowLogToast.ShowLog("Mantra Play Activity error-->" + e.getMessage());
        }

        try {
            // The custom player is checked only once read-storage permission is held; without it,
            // permission is requested with request code 2 and no redirect happens on this launch.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                if (PublicClass.mpluri.isPlaying()) {
                    Intent newIntent = new Intent(MantraActivity.this, CustomMantraActivity.class);
                    startActivity(newIntent);
                }
            }
        } catch (Exception e) {
            ShowLogToast.ShowLog("Mantra Custom Play Activity Error--->" + e.getMessage());
        }
        // Starting another activity above does not stop this onCreate, so the layout and views are
        // still built and this screen is ready when the user comes back.
        setContentView(R.layout.activity_main);
        // ABOUT ACTION BAR
        Toolbar tb = findViewById(R.id.toolbar_main);
        this.setSupportActionBar(tb);
        // setSupportActionBar on the previous line installs the toolbar, so getSupportActionBar
        // returns it and ab is non-null here.
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Mantra");
        // END ACTION BAR

        cm = getApplicationContext();

        mantraListView = findViewById(R.id.listView1);
        playLayout = findViewById(R.id.layView1);
        custom = findViewById(R.id.text1);
        // The font is read from the app's assets on every creation of this activity.
        Typeface fontCustom = Typeface.createFromAsset(getAssets(), "font/Carleton.ttf");
        custom.setTypeface(fontCustom);

        adapter = new MantraListAdapter(MantraActivity.this);
        mantraListView.setAdapter(adapter);

        // One interstitial per activity instance; its first load is requested before the listener
        // is attached, which works because loading completes asynchronously.
        mInterstitialAd = new InterstitialAd(MantraActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load immediately requests another ad, so retries continue until one
                // loads.
                requestNewInterstitial();
            }

            @Override
            public void onAdClosed() {
            }

        });

        // The custom-play row needs read-storage permission before it opens anything; without it,
        // this tap only triggers the permission request.
        playLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MantraActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MantraActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                } else {
                    // Both flags are cleared before sampling so a true left from an earlier click
                    // cannot carry over.
                    isPlayerPlaying = false;
                    isCustomPlaying = false;

                    try {
                        if (PublicClass.mpl.isPlaying()) {
                            isPlayerPlaying = true;
                        }
                    } catch (Exception e) {
                        ShowLogToast.ShowLog("Custom Mantra Playing error-->" + e.getMessage());
                    }
                    try {
                        if (PublicClass.mpluri.isPlaying()) {
                            isCustomPlaying = true;
                        }
                    } catch (Exception e) {
                        ShowLogToast.ShowLog("Custom Mantra play selection error-->" + e.getMessage());
                    }
                    try {
                        if (isPlayerPlaying || isCustomPlaying) {
                            // Name of the built-in mantra at the shared position, used in the
                            // dialog text; a bad index throws into the outer catch, which logs it
                            // and does nothing else.
                            String CatMantra = PublicClass.ListCat[PublicClass.position];
                            if (isCustomPlaying) {
                                // A non-empty filename marks a loaded custom file, so its play
                                // screen reopens without a dialog; an empty filename while the
                                // custom player runs falls through to the confirmation.
                                if (!PublicClass.filename.equals("")) {
                                    Intent newIntent = new Intent(MantraActivity.this, CustomMantraActivity.class);
                                    MantraActivity.this.startActivity(newIntent);
                                } else {
                                    new AlertDialog.Builder(MantraActivity.this)
                                            .setMessage("Now Play " + CatMantra + ". Change Mantra?")
                                            .setTitle("Play.....")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Yes stops whichever player is active: the built-in
                                                    // one (stopped and released) when no custom file is
                                                    // set, or the custom one when a file is set, whose
                                                    // name is then cleared. Example: built-in playing,
                                                    // filename empty, so mpl is stopped and released and
                                                    // file selection opens.
                                                    if (isPlayerPlaying) {
                                                        if (PublicClass.filename.equals("")) {
                                                            PublicClass.mpl.stop();
                                                            PublicClass.mpl.release();
                                                        }
                                                    }
                                                    if (isCustomPlaying) {
                                                        if (!PublicClass.filename.equals("")) {
                                                            PublicClass.mpluri.stop();
                                                            PublicClass.filename = "";
                                                        }
                                                    }
                                                    Intent newIntent = new Intent(MantraActivity.this, SelectMantraActivity.class);
                                                    MantraActivity.this.startActivity(newIntent);
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }
                            } else {
                                // Only the built-in player is running: confirm before replacing it
                                // with a custom file, using the same stop logic on Yes.
                                new AlertDialog.Builder(MantraActivity.this)
                                        .setMessage("Now Play " + CatMantra + ". Change Mantra?")
                                        .setTitle("Play.....")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (isPlayerPlaying) {
                                                    if (PublicClass.filename.equals("")) {
                                                        PublicClass.mpl.stop();
                                                        PublicClass.mpl.release();
                                                    }
                                                }
                                                if (isCustomPlaying) {
                                                    if (!PublicClass.filename.equals("")) {
                                                        PublicClass.mpluri.stop();
                                                        PublicClass.filename = "";
                                                    }
                                                }
                                                Intent newIntent = new Intent(MantraActivity.this, SelectMantraActivity.class);
                                                MantraActivity.this.startActivity(newIntent);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }

                        } else {
                            // Nothing is playing, so file selection opens with no dialog.
                            Intent newIntent = new Intent(MantraActivity.this, SelectMantraActivity.class);
                            MantraActivity.this.startActivity(newIntent);
                        }


                    } catch (Exception e) {
                        ShowLogToast.ShowLog("Custom Mantra Selection error-->" + e.getMessage());
                    }
                }
            }
        });
        mantraListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int listposition, long id) {
                // The ad is shown first when one has loaded; the click is handled either way.
                arg = listposition;
                showAd();
                listItemClick(arg);
            }

        });
        showAds();

    }

    /**
     * Initializes the Mobile Ads SDK and loads a banner into ad_view; mAdView stays null until
     * this runs, which onResume and onDestroy check for.
     */
    void showAds() {
        // ADS CODE
        MobileAds.initialize(MantraActivity.this);
        mAdView = findViewById(R.id.ad_view);
        AdRequest adGRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adGRequest);
    }

    /**
     * Opens the play screen for the tapped row, asking first when a different mantra or any custom
     * file is playing; any exception is swallowed and the tap does nothing.
     */
    void listItemClick(final int arg) {
        isPlayerPlaying = false;
        isCustomPlaying = false;
        try {
            if (PublicClass.mpl.isPlaying()) {
                isPlayerPlaying = true;
            }
        } catch (Exception e) {

        }
        try {
            if (PublicClass.mpluri.isPlaying()) {
                isCustomPlaying = true;
            }
        } catch (Exception e) {

        }

        try {
            if (isPlayerPlaying || isCustomPlaying) {
                // Tapping the row that is already playing reopens its screen without a dialog.
                // Example: row 3 playing, tap row 3 opens MantraPlayActivity; tap row 5 shows the
                // dialog.
                if (arg == PublicClass.position && !isCustomPlaying) {
                    startActivity(new Intent(MantraActivity.this, MantraPlayActivity.class));
                    // Writing position after startActivity still works because the new activity is
                    // created only after this handler returns on the main thread.
                    PublicClass.position = arg;
                } else {
                    {
                        // The dialog names the built-in mantra by default and switches to "Custom
                        // Play" when the custom player is the one running.
                        String CatMantra = PublicClass.ListCat[PublicClass.position];
                        try {
                            if (PublicClass.mpluri.isPlaying()) {
                                CatMantra = "Custom Play";
                            }
                        } catch (Exception e) {

                        }
                        new AlertDialog.Builder(MantraActivity.this)
                                .setMessage("Now Play " + CatMantra + ". Change Mantra?")
                                .setTitle("Play.....")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same stop logic as the custom-play dialogs; afterwards
                                        // position is set to the tapped row so MantraPlayActivity
                                        // plays it.
                                        if (isPlayerPlaying) {
                                            if (PublicClass.filename.equals("")) {
                                                PublicClass.mpl.stop();
                                                PublicClass.mpl.release();
                                            }
                                        }
                                        if (isCustomPlaying) {
                                            if (!PublicClass.filename.equals("")) {
                                                PublicClass.mpluri.stop();
                                                PublicClass.filename = "";
                                            }
                                        }

                                        startActivity(new Intent(MantraActivity.this, MantraPlayActivity.class));
                                        PublicClass.position = arg;
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
            } else {
                // Nothing playing: the tapped row opens directly.
                startActivity(new Intent(MantraActivity.this, MantraPlayActivity.class));
                PublicClass.position = arg;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // THIS IS FOR ACTIONBAR
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Opens the developer's store page through whatever app handles the web link.
            case R.id.OtherApp:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(intent);
                return true;
            // The market scheme opens the app's own store listing for rating.
            case R.id.rate:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.bradanor.mantrameditation"));
                startActivity(intent);
                return true;

        }
        // Menu items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    //================================ADS STARTS FROM HERE=============================

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Builds a fresh request each time; called from onCreate and after each failed load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An interstitial that is still loading is skipped, so the click goes on without an ad.
     */
    void showAd() {
        //-----------------------ADS SHOWING CODE
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {


        // Same sampling as the click handlers, so the choice below reflects what is playing at the
        // moment back is pressed.
        isPlayerPlaying = false;
        isCustomPlaying = false;
        try {
            if (PublicClass.mpl.isPlaying()) {
                isPlayerPlaying = true;
            }
        } catch (Exception e) {

        }
        try {
            if (PublicClass.mpluri.isPlaying()) {
                isCustomPlaying = true;
            }
        } catch (Exception e) {

        }
        // After background play was chosen, the screen closes normally and the static players keep
        // running.
        if(backgroundPlayChosen){
            super.onBackPressed();
        }
        else if (!backgroundPlayChosen && (isPlayerPlaying || isCustomPlaying)) {
            // Something is playing: ask whether to keep it going in the background; the method
            // continues while the dialog waits.
            new AlertDialog.Builder(MantraActivity.this)
                    .setMessage("Are you want to Play in Background?")
                    .setTitle("Background Play.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting backgroundPlayChosen before calling onBackPressed again makes
                            // the nested call take the first branch and close the screen normally.
                            backgroundPlayChosen = true;
                            Toast.makeText(getApplicationContext(), "Home screen Widget updated.", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No closes the screen, zeroes the shared Total and count, refreshes
                            // the widget and ends the process with status 10, which takes the
                            // static players with it.
                            finish();
                            try {
                                PublicClass.Total = 0;
                                PublicClass.count = 0;
                                startTheService();
                                System.exit(10);
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        } else if (!backgroundPlayChosen) {
            // Nothing playing and no background choice: reset and exit at once without a dialog.
            try {
                PublicClass.Total = 0;
                PublicClass.count = 0;
                startTheService();
                System.exit(10);
            } catch (Exception e) {
            }
        }
        // Reached after the first branch and while a dialog is waiting, so the widget is refreshed
        // in those cases too.
        startTheService();
    }

    public void startTheService() {
        // No widget id has been recorded, so there is nothing to update.
        if (WidgetReceiver.appid == null) return;
        Intent intent = new Intent(MantraActivity.this, UpdateServices.class); //Define Intent
        // The stored widget ids travel in the standard EXTRA_APPWIDGET_IDS extra so UpdateServices
        // knows which widgets to redraw.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                WidgetReceiver.appid); //Put your id to your next Intent
        MantraActivity.this.startService(intent); //Launching the service
    }


    //=================================================================
    @Override
    public void onResume() {
        new CountDownTimer(6000, 6000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

            }
        }.start();
        // The banner is resumed only when showAds has created it.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity goes away so its resources are released.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
