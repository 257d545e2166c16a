/*
 * Checks whether the GPS or the network location provider is enabled, and when both are off it
 * shows a dialog that can open the system location settings.
 */
package com.draralix.musicsense.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.draralix.musicsense.R;

public class GeoUtils {

    public static void checkGPSServices(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;
        // An exception from a provider query is swallowed, so that provider counts as disabled and
        // the dialog may still appear.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // One enabled provider is enough to skip the dialog.
        if (!gps_enabled && !network_enabled) {
            // notify user
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(R.string.text_dialog_no_gps_msg);
            dialogBuilder.setPositiveButton(R.string.text_dialog_no_gps_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the system location source settings screen from the same context that
                    // built the dialog.
                    final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(settingsIntent);
                }
            });
            dialogBuilder.setNegativeButton(R.string.text_dialog_no_gps_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.show();
        }
    }
}
