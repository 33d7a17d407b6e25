/*
 * Sends debug messages to the Android log, under a fixed tag or one the caller gives.
 */
package com.bradanor.mantrameditation.utils;

import android.util.Log;

public class ShowLogToast {
    private static final String TAG = "MantraMeditation";

    public static void ShowLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void ShowLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
