/*
 * Lists .mp3 files from the device's external and internal MediaStore audio collections. On a tap,
 * it passes the chosen file's path to CustomMantraActivity through PublicClass.filename. If the
 * shared custom player PublicClass.mpluri is already playing, it opens CustomMantraActivity
 * straight away instead of building the list. A tap stores the row in arg and calls showAd, which
 * calls listItemClick. The interstitial listener also calls listItemClick when an ad closes or
 * fails to load; listItemClick acts only once arg is set.
 */
package com.bradanor.mantrameditation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradanor.mantrameditation.utils.PublicClass;
import com.bradanor.mantrameditation.utils.ShowLogToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class SelectMantraActivity extends AppCompatActivity {

    ListView lv;

    /**
     * Cursors are obtained with managedQuery, which ties their lifecycle to this activity.
     */
    Cursor incursor;
    Cursor musiccursor;
    /**
     * list and path are parallel: entry i of list is a display name and entry i of path is that
     * file's path. The ListView position indexes both.
     */
    ArrayList<String> list;
    ArrayList<String> path;
    int music_column_index;
    /**
     * True when PublicClass.mpluri was already playing as this screen was created.
     */
    boolean chk = false;
    /**
     * -1 means no row has been tapped yet.
     */
    int arg = -1;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_mantra);

        Toolbar mToolbar = findViewById(R.id.toolbar_select_mantra);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("Select Mantra");

        lv = findViewById(R.id.list1);

        list = new ArrayList<>();
        path = new ArrayList<>();

        try {
            // If mpluri is null or in a state where isPlaying throws, the error is logged and chk
            // stays false, so the list is built.
            if (PublicClass.mpluri.isPlaying()) {
                chk = true;
            }
        } catch (Exception e) {
            ShowLogToast.ShowLog("Select Mantra Activity error-->" + e.getMessage());
        }

        if (chk) {
            // This activity is not finished here, so it stays beneath the custom screen.
            startActivity(new Intent(SelectMantraActivity.this,
                    CustomMantraActivity.class));
        } else {
            init_phone_music_grid();
        }

        // ############################-----Interstitial Ads--------------

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        requestNewInterstitial();

        // Both callbacks request a new ad and then call listItemClick, which does nothing while
        // arg is still -1.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                listItemClick();
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                super.onAdFailedToLoad(reason);
                requestNewInterstitial();
                listItemClick();
            }
        });
        showAds();
    }

    // ############################-----MobileAdmobAds--------------

    void showAds() {

        MobileAds.initialize(this);

        mAdView = findViewById(R.id.ad_view_select);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    // ############################-----End MobileAdmobAds--------------


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (android.R.id.home):
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init_phone_music_grid() {
        try {
            System.gc();
            // Only DISPLAY_NAME and DATA are read from the rows; _ID and SIZE are fetched but not
            // used.
            String[] proj = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE};

            musiccursor = managedQuery(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
                    null, null);

            incursor = managedQuery(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, null,
                    null, null);

            // External entries are read first, then internal ones, so the list shows external
            // files first. The name test is case-insensitive: "Om.MP3" is kept, "om.m4a" is
            // skipped, and a row with a null name is skipped.
            for (int i = 0; musiccursor != null && i < musiccursor.getCount(); i++) {
                music_column_index = musiccursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                musiccursor.moveToPosition(i);

                String Name = musiccursor.getString(music_column_index);

                if (Name != null && Name.toLowerCase().endsWith(".mp3")) {
                    music_column_index = musiccursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    musiccursor.moveToPosition(i);

                    String path_data = musiccursor.getString(music_column_index);

                    list.add(Name);
                    path.add(path_data);
                }
            }
            for (int i = 0; incursor != null && i < incursor.getCount(); i++) {
                music_column_index = incursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                incursor.moveToPosition(i);

                String Name = incursor.getString(music_column_index);

                if (Name != null && Name.toLowerCase().endsWith(".mp3")) {
                    music_column_index = incursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    incursor.moveToPosition(i);

                    String path_data = incursor.getString(music_column_index);

                    list.add(Name);
                    path.add(path_data);
                }
            }
            // Because list and path are filled together, a tapped position maps directly to its
            // file path.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    SelectMantraActivity.this,
                    android.R.layout.simple_list_item_1, list);
            lv.setAdapter(adapter);

            // Only the row index is recorded; the navigation itself happens in listItemClick.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    arg = position;

                    showAd();
                }
            });
        } catch (Exception e) {
            // If an exception occurs before the adapter is set, the screen shows an empty list,
            // and the error is only logged.
            ShowLogToast.ShowLog("Error-->" + e.getMessage());
        }
    }

    /**
     * Reads path at index arg, stores it in PublicClass.filename, opens the custom mantra screen
     * and finishes this one so that Back skips it.
     */
    void listItemClick() {
        if (arg != -1) {
            System.gc();

            PublicClass.filename = path.get(arg);
            startActivity(new Intent(SelectMantraActivity.this,
                    CustomMantraActivity.class));
            finish();
        }
    }

    /**
     * listItemClick runs immediately on a row tap, so navigation happens whether or not an
     * interstitial is loaded.
     */
    void showAd() {

        listItemClick();
        mInterstitialAd.isLoaded();

    }

    @Override
    public void onResume() {
        CountDownTimer count = new CountDownTimer(6000, 6000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

            }
        };
        count.start();

        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The banner ad view is destroyed before the activity itself.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void requestNewInterstitial() {

    }
}
