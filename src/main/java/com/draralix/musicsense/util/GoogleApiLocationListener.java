package com.draralix.musicsense.util;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.draralix.musicsense.App;

/**
 * Takes fused location fixes through the shared client from App and stores each fix in prefs as
 * the last position. Nothing is stored until the client connects.
 */
public class GoogleApiLocationListener  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    public static final String TAG = GoogleApiLocationListener.class.getSimpleName();
    private LocationRequest mLocationRequest;


    public GoogleApiLocationListener(){
        createLocationRequest();
    }

    @Override
    public void onConnected(Bundle bundle) {
        L.d(TAG, "onConnected");
        // The cached fix is read before updates start and goes through the same path, so prefs get
        // a position at once. It is null when no fix is cached, and then nothing is stored until
        // the first update arrives.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(App.getGoogleApiClient());
        startLocationUpdates();
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.d(TAG, "onConnectionSuspended " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.d(TAG, "onConnectionFailed " + connectionResult.toString());

    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        //convert m/s to km/h
        float speedMeterSec = location.getSpeed();
        // For example, 10 m/s * 3.6 = 36 km/h.
        double speedKmHr = speedMeterSec * 3.6;
        // a speed of 0 is sent as -1
        if (speedKmHr == 0.0) {
            speedKmHr = -1;
        }
        Log.e("GPS LOCATION", "Longtit:" + longitude + " latitude:" + latitude + " speed:" + speedKmHr);
        App.getPrefs().setLastPosition(latitude, longitude, speedKmHr);
    }

    /**
     * Sets up the location request with balanced power accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(Constants.LOCATION_REQUEST_PERIOD);
        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(Constants.LOCATION_FASTEST_REQUEST_PERIOD);
        // Intervals are in milliseconds: about every 2 minutes, never more often than every 30
        // seconds.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {
        // Does nothing while the client is disconnected. onConnected calls this again once the
        // client connects.
        if (App.getGoogleApiClient().isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    App.getGoogleApiClient(), mLocationRequest, this);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {
        if (App.getGoogleApiClient().isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
            App.getGoogleApiClient(), this);
        }
    }
}
