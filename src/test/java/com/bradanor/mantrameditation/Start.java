/*
 * Launches the app as the home screen does. It reads the package's launch intent, builds that
 * activity with it under Robolectric, and prints the action bar title and the text of each row of
 * listView1 to standard output. It asserts nothing.
 */
package com.bradanor.mantrameditation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints what its first screen shows.
 * Not a test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the screen is found
        // without naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The cast expects the launched screen to be an AppCompatActivity, which
        // getSupportActionBar needs.
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        ListView rows = screen.findViewById(R.id.listView1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText());
        }
    }
}
