/*
 * Contract for sending analytics: a named event with optional parameters, open and close events
 * for activities and fragments, and clear to release the backend.
 */
package com.draralix.musicsense.analytics;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface AnalyticsDelegate {
    void sendAnalyticEvent(String eventName, @Nullable Object params);

    void sendAnalyticsActivityOpened(Activity activity);

    void sendAnalyticsActivityClosed(Activity activity);

    void sendAnalyticsFragmentOpened(Fragment fragment);

    void sendAnalyticsFragmentClosed(Fragment fragment);

    void clear();
}
