/*
 * Base activity that stops the shared location listener's updates when it is paused and starts
 * them again on resume.
 */
package com.draralix.musicsense;

import android.os.Bundle;

import com.draralix.musicsense.util.L;

public class AnalyticsActivity  extends DispatchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

        @Override
    protected void onPause() {
        super.onPause();

            L.d(getClass().getSimpleName(), "onPause, now stop location updates");

            // The listener is created only when location permission was granted at startup, so it
            // can be null here and in onResume.
            if (App.getGoogleApiLocationListener() != null) {
                App.getGoogleApiLocationListener().stopLocationUpdates();
            }


    }

    @Override
    public void onResume() {
        super.onResume();
            L.d(getClass().getSimpleName(), "onResume, start location updates");

            if (App.getGoogleApiLocationListener() != null) {
                App.getGoogleApiLocationListener().startLocationUpdates();
            }


    }

}
