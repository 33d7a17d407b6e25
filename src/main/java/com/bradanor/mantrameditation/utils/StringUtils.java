package com.bradanor.mantrameditation.utils;

import android.content.Context;

import com.bradanor.mantrameditation.MyApplication;

/**
 * Shared values for the classes that implement it.
 */
public interface StringUtils {
    /** The application context, read when a notification helper first needs it. */
    Context _mContext = MyApplication.context;
}
