// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves here.
// Reports nothing anywhere: messages and exceptions only go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
