/*
 * Reacts to connectivity broadcasts. On reconnect it resumes the download in DownloadService and
 * starts uploading stored listening events. On disconnect it posts a NetworkDisappearEvent on the
 * default EventBus. From API 17 onward it first asks Connectivity.isConnected, then falls back to
 * the network type and NetworkInfo carried by the intent; on older versions only the closing
 * upload check runs. Any exception is caught and passed to Crashlytics.logException instead of
 * propagating out of onReceive.
 */
package com.draralix.musicsense.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.utils.L;
import com.draralix.musicsense.App;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.events.NetworkDisappearEvent;
import com.draralix.musicsense.services.ListeningEventUploadService;
import com.draralix.musicsense.util.net.Connectivity;

import de.greenrobot.event.EventBus;

public class NetworkStateChangesReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkStateChangesReceiver.class.getSimpleName();

    /**
     * Set to true on each disconnect path below.
     */
    private boolean canRestart = false;

    public NetworkStateChangesReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i(TAG, "InfoChangeReciever");
        try {
            // Below API 17 only the upload check at the end of the method runs.
            if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // When already connected, sendListener uploads the stored events and the early
                // return skips the upload at the end of this method.
                if (Connectivity.isConnected(context)) {
                    restartDownload();
                    sendListener();
                    networkDisappear(false);
                    return;
                } else {
                    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // EXTRA_NETWORK_TYPE defaults to -1 when absent, which matches neither
                    // TYPE_WIFI nor TYPE_MOBILE, so a returned info would be handled by the
                    // generic branch.
                    int connectionType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);

                    boolean isWiFi = connectionType == ConnectivityManager.TYPE_WIFI;
                    boolean isMobile = connectionType == ConnectivityManager.TYPE_MOBILE;

                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(connectionType);
                    // With an info for the reported type, the branch is chosen by type and by the
                    // info's isConnected flag. Each connected branch resumes downloads, and each
                    // disconnected branch posts the disappear event and sets canRestart.
                    if (networkInfo != null) {
                        boolean isConnected = networkInfo.isConnected();
                        // The Wi-Fi connected branch does not call sendListener; for Wi-Fi, stored
                        // events go out only through the check at the end of the method.
                        if (isWiFi) {
                            if (isConnected) {
                                L.i(TAG, "Wi-Fi - CONNECTED");
                                restartDownload();
                                networkDisappear(false);
                            } else {
                                L.i(TAG, "Wi-Fi - DISCONNECTED");
                                networkDisappear(true);
                                canRestart = true;
                            }
                        } else if (isMobile) {
                            if (isConnected) {
                                L.i(TAG, "Mobile - CONNECTED");
                                sendListener();
                                restartDownload();
                                networkDisappear(false);
                            } else {
                                L.i(TAG, "Mobile - DISCONNECTED");
                                canRestart = true;
                                networkDisappear(true);
                            }
                        } else {
                            if (isConnected) {
                                L.i(TAG, networkInfo.getTypeName() + " - CONNECTED");
                                sendListener();
                                restartDownload();
                                networkDisappear(false);
                            } else {
                                L.i(TAG, networkInfo.getTypeName() + " - DISCONNECTED");
                                canRestart = true;
                                networkDisappear(true);
                            }
                        }
                    } else if (intent.getExtras() != null) {
                        NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

                        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                            L.i("app", "Network " + ni.getTypeName() + " connected");
                            sendListener();
                            networkDisappear(false);
                            restartDownload();
                        } else if (ni != null && ni.getState() == NetworkInfo.State.DISCONNECTED) {
                            canRestart = true;
                            networkDisappear(true);
                        }
                    }
                }
            }
            Log.d(TAG, "Network connectivity change");
            // Runs on every API level when the branch above did not return. Here the upload is
            // started with the broadcast's context, whereas sendListener uses App.get().
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    Log.i(TAG, "Network " + ni.getTypeName() + " connected");
                    ListeningEventUploadService.startSendingStoredEvents(context);
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Posts a NetworkDisappearEvent only for true; the calls passing false post nothing.
     */
    private void networkDisappear(boolean isDisapear) {
        if (isDisapear) {
            EventBus.getDefault().post(new NetworkDisappearEvent());
        }
    }

    /**
     * Called on each reconnect path: resumes a download cut off by the lost connection.
     */
    public void restartDownload() {
        // DownloadService.getDownloadService() can return null, in which case there is nothing to
        // restart.
        DownloadService downloadService = DownloadService.getDownloadService();
        if (downloadService != null) {
            downloadService.restartDownloading();
        }
    }

    /**
     * Sends the listening events stored while offline.
     */
    public void sendListener() {
        // Takes no context: the upload is started with App.get().
        ListeningEventUploadService.startSendingStoredEvents(App.get());
    }
}
