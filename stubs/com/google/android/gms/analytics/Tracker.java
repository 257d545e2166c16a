// Stand-in for the Google Analytics tracker, which no registry serves here. Hits only go to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void setScreenName(String name) {
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", String.valueOf(hit));
    }
}
