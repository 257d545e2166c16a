/*
 * Sends analytics events to Firebase Analytics. Each call ends in sendAnalyticEvent, which logs
 * the event with a Bundle of parameters. The screen methods build the event name from the screen's
 * simple class name. The FirebaseAnalytics instance is fetched once in the constructor, and clear
 * drops it.
 */
package com.draralix.musicsense.analytics.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draralix.musicsense.analytics.AnalyticsDelegate;

public class FirebaseAnalyticsDelegate implements AnalyticsDelegate {

    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsDelegate(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    @Override
    public void sendAnalyticEvent(String eventName, Object params) {
        if (isAnalyticsEnabled()) {
            Bundle bundle;
            // Only a Bundle is used as parameters; null or an object of any other type logs the
            // event with an empty Bundle.
            if (params instanceof Bundle) {
                bundle = (Bundle) params;
            } else {
                bundle = new Bundle();
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    @Override
    public void sendAnalyticsActivityOpened(Activity activity) {
        // With SCREEN_OPENED, a class named CoreFragment gives screen_CoreFragment_opened; %1s
        // only sets a minimum width of one, so the name goes in without padding.
        sendAnalyticEvent(String.format(FirebaseEvents.SCREEN.SCREEN_OPENED, activity.getClass().getSimpleName()), null);
    }

    @Override
    public void sendAnalyticsActivityClosed(Activity activity) {
        sendAnalyticEvent(String.format(FirebaseEvents.SCREEN.SCREEN_CLOSED, activity.getClass().getSimpleName()), null);
    }

    @Override
    public void sendAnalyticsFragmentOpened(Fragment fragment) {
        sendAnalyticEvent(String.format(FirebaseEvents.SCREEN.SCREEN_OPENED, fragment.getClass().getSimpleName()), null);
    }

    @Override
    public void sendAnalyticsFragmentClosed(Fragment fragment) {
        sendAnalyticEvent(String.format(FirebaseEvents.SCREEN.SCREEN_CLOSED, fragment.getClass().getSimpleName()), null);
    }

    @Override
    public void clear() {
        mFirebaseAnalytics = null;
    }


    /**
     * Gate for each event. It returns true, so every event is logged.
     */
    private boolean isAnalyticsEnabled() {
        return true;
    }
}
