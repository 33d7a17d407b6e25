/*
 * Holds the default shared preferences in a static field that init sets; every put or get then
 * goes through that field, so any call made before init throws a NullPointerException.
 */
package com.bradanor.mantrameditation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences; init must be called before the getters and setters.
 */
public class SharedPreferencesMedilinque {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(String key, String value) {
        // apply writes in the background, so the call returns before the value reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
