package com.bradanor.mantrameditation;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none of its own, such as the push message
 * service's preference calls.
 */
public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
