/*
 * Checks and requests Android runtime permissions, which apply only above API level 22. On older
 * versions every check reports granted and no request is made. The two request methods gather the
 * permissions not yet granted and ask for them in one batch under REQUEST_PERMISSIONS, so the
 * result arrives in the permission callback of the activity or fragment that asked. The other
 * checks use the application context, and showMessageIfNeeded posts an MPermissionEvent on the
 * main thread when storage access is missing.
 */
package com.draralix.musicsense.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.draralix.musicsense.App;
import com.draralix.musicsense.events.MPermissionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Request code sent with each batch, so the permission-result callback can match the answer to
     * this request.
     */
    public static final int REQUEST_PERMISSIONS = 0;

    public static boolean checkPermissions(Activity activity, String... permissionList) {
        boolean requested = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissions = new ArrayList<>();
            for (String permission : permissionList) {
                final int hasPermission = activity.checkSelfPermission(permission);

                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            // Returns true only when a request was sent; an empty or fully granted list returns
            // false without a prompt.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()])
                        , REQUEST_PERMISSIONS);
                requested = true;
            }
        }
        return requested;
    }

    public static boolean checkPermissions(Activity activity, Fragment fragment, String... permissionList) {
        boolean requested = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissions = new ArrayList<>();
            for (String permission : permissionList) {
                // Grant state is read from the activity, while the request goes through the
                // fragment so its own callback receives the result.
                final int hasPermission = activity.checkSelfPermission(permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (!permissions.isEmpty()) {
                fragment.requestPermissions(permissions.toArray(new String[permissions.size()])
                        , REQUEST_PERMISSIONS);
                requested = true;
            }
        }
        return requested;
    }

    public static boolean isLocationPermissionGranted() {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }


    public static boolean isStoragePermissionGranted() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean checkPermission(String perm) {
        boolean granted = true;
        // Below API 23 permissions are granted at install time, so granted stays true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            final int hasPermission = App.get().checkSelfPermission(perm);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        return granted;
    }

    public static boolean showMessageIfNeeded() {
        boolean shown = false;
        if (!isStoragePermissionGranted()) {
            // The event is posted later on the main looper, so shown is already true when the
            // method returns, before subscribers receive it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MPermissionEvent());
                }
            });
            shown = true;
        }
        return shown;
    }

}
