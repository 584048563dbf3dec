/*
 * Sends info and error messages to the Android log under one fixed tag.
 */
package com.jalmerio.storyh5.common.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "storyh5";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
