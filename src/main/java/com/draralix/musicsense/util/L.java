package com.draralix.musicsense.util;

import android.util.Log;

/**
 * The app's logger: one place that every log call of the app goes through, under the caller's tag.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
