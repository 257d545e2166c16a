// Stand-in for Google Analytics of Google Play services, which no registry serves here.
// Gives trackers that send nothing; the logger ignores its level.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Logger getLogger() {
        return new Logger();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public static class Logger {
        public void setLogLevel(int level) {
        }
    }
}
