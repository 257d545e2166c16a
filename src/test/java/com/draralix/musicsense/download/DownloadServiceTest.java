/*
 * Drives the download service under Robolectric against the stub server. A signed-in session adds
 * favourites on the server, the favourites sync fills the local table, and the tests then watch
 * each row's download_status and the files under App.MAIN_FOLDER_PATH. Helpers imported from
 * FavoritesJobsTest start the services the app asks for and destroy them after each test.
 * Transfers are made to fail by swapping the musicsense.stream system property, and finally blocks
 * put it back. Private flags of DownloadService are read by reflection to tell when the queue is
 * idle or was interrupted.
 */
package com.draralix.musicsense.download;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.events.DownloadProgressEvent;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.services.FavoritesManager;
import com.draralix.musicsense.util.PermissionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.endServices;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.favAdd;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.localFavs;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading favourites and the download queue's rules: NOT_STARTED -> SUCCESS, the storage-permission wait, a failure. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @After
    public void endProcess() {
        // Destroys the services this test's runStartedServices calls created, so the next test
        // builds its own.
        endServices();
    }

    /**
     * A song counts as downloaded only when its row says SUCCESS, its mp3 is over 500 bytes and
     * both cover images are non-empty. The 500-byte floor is what tells a track from the short
     * error reply used in the third test.
     */
    private static boolean downloaded(String songId) {
        return "SUCCESS".equals(localFavs().get(songId)) && new File(App.MAIN_FOLDER_PATH, songId + ".mp3").length() > 500
                && new File(App.MAIN_FOLDER_PATH, songId + "-small.jpg").length() > 0
                && new File(App.MAIN_FOLDER_PATH, songId + "-large.jpg").length() > 0;
    }

    /** Synced favourites wait NOT_STARTED for the storage permission, which CoreActivity asks for; granted, each one downloads. */
    @Test
    public void syncedFavouritesWaitForStorageThenDownloadOneByOne() {
        TestSession.signIn("dl-queue@example.com", "secret");
        favAdd("s07");
        favAdd("s08");
        // Building CoreActivity triggers the storage-permission request. The permission is not
        // granted yet, so the synced rows cannot start downloading.
        CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
        runStartedServices();
        App.getFavoritesManager().getFavorites(null, false);
        // Waits for the sync to write both rows, then idles the main looper, so the status check
        // sees the table as the sync left it.
        TestSession.await(() -> localFavs().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // localFavs returns a TreeMap, so keys print in sorted order and the text comparison is
        // stable.
        assertEquals("{s07=NOT_STARTED, s08=NOT_STARTED}", localFavs().toString());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant has to be in place before the result callback, because the downloads that
        // follow it need the permission.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSession.await(() -> downloaded("s07") && downloaded("s08"));
        // The sticky event holds the last progress posted. Once both songs are done it reads 100.
        DownloadProgressEvent progress = EventBus.getDefault().getStickyEvent(DownloadProgressEvent.class);
        assertEquals(100, progress.progressValue);
    }

    /** A transfer that fails while offline stays NOT_STARTED; the network's return (the receiver) resumes it. */
    @Test
    public void failureOfflineStaysPendingAndResumesWhenTheNetworkReturns() {
        TestSession.signIn("dl-fail@example.com", "secret");
        favAdd("s09");
        // Storage is granted up front, so only the network stands between the song and its
        // download.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored and sent in the connectivity
        // broadcast later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original property is saved so the finally block can restore it even if an await
        // fails.
        String stream = System.getProperty("musicsense.stream");
        // the host's part: the network goes away (nothing answers on port 1)
        System.setProperty("musicsense.stream", "http://127.0.0.1:1/");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        try {
            App.getFavoritesManager().getFavorites(null, false);
            TestSession.await(() -> localFavs().containsKey("s09"));
            runStartedServices();
            DownloadService service = DownloadService.getDownloadService();
            // The failed transfer is over when no item is in process, the row is back to
            // NOT_STARTED and the service's wasInterrupted flag is set.
            TestSession.await(() -> service.getItemInProcess() == null && localFavs().get("s09").equals("NOT_STARTED")
                    && isInterrupted(service));
        } finally {
            System.setProperty("musicsense.stream", stream);
        }
        // The stream property is already restored here. Putting the network back and broadcasting
        // CONNECTIVITY_ACTION with it is what lets the resumed transfer succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        TestSession.await(() -> downloaded("s09"));
    }

    /**
     * Synced (the sync says done once the rows are there), a transfer cut off while online frees the queue; a reply
     * too short to be the song is not kept as downloaded; downloaded, then removed, no file of the song stays.
     */
    @Test
    public void failedOrShortTransfersLeaveTheQueueFreeAndNothingKept() throws Exception {
        TestSession.signIn("dl-short@example.com", "secret");
        favAdd("s10");
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String stream = System.getProperty("musicsense.stream");
        // A one-element array lets the anonymous callback hand back a result. null means the
        // callback has not run yet.
        Boolean[] rowsWhenDone = {null};
        DownloadService service;
        try {
            System.setProperty("musicsense.stream", "http://127.0.0.1:1/");
            App.getFavoritesManager().getFavorites(new FavoritesManager.OnFavoritesFetchingProgressNotifier() {
                public void onStartFetchingFavorites() {
                }

                public void onErrorFetchingFavorites(String errorMessage) {
                }

                public void onDoneFetchingFavorites() {
                    // Records whether the row exists at the moment the sync reports done; the
                    // assertion below requires that it does.
                    rowsWhenDone[0] = localFavs().containsKey("s10");
                }
            }, false);
            TestSession.await(() -> rowsWhenDone[0] != null);
            assertTrue(rowsWhenDone[0]);
            runStartedServices();
            service = DownloadService.getDownloadService();
            // With the stream on port 1 the first attempt fails while the network is up.
            // isNowDownLoading clearing shows the queue is free again.
            TestSession.await(() -> !flag(service, "isNowDownLoading"));
            // the server's short error reply (no such track) in place of the song
            System.setProperty("musicsense.stream", stream + "none");
            DownloadService.tryDownload();
            TestSession.await(() -> !"NOT_STARTED".equals(localFavs().get("s10")) && !flag(service, "isNowDownLoading"));
        } finally {
            System.setProperty("musicsense.stream", stream);
        }
        // A reply too short to be the song ends as NOT_ALLOWED, not SUCCESS.
        assertEquals("NOT_ALLOWED", localFavs().get("s10"));

        OfflineSong song;
        // The only favourites row is read into an OfflineSong so downloadSong can be called with
        // it directly, now against the restored stream.
        try (Cursor c = App.get().getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            song = OfflineSong.fromCursor(c);
        }
        service.downloadSong(song);
        TestSession.await(() -> downloaded("s10") && !flag(service, "isNowDownLoading"));
        // Removing the favourite has to delete both the row and the three files named after the
        // song id.
        App.getFavoritesManager().removeFromFavorites(song, null);
        TestSession.await(() -> localFavs().isEmpty());
        for (String file : new String[]{"s10.mp3", "s10-small.jpg", "s10-large.jpg"}) {
            assertFalse(file, new File(App.MAIN_FOLDER_PATH, file).exists());
        }
    }

    private static boolean isInterrupted(DownloadService service) throws Exception {
        return flag(service, "wasInterrupted");
    }

    /**
     * Reads a private Boolean field of DownloadService by name. A misspelt name throws
     * NoSuchFieldException, and a null value would throw on unboxing.
     */
    private static boolean flag(DownloadService service, String name) throws Exception {
        Field f = DownloadService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Boolean) f.get(service);
    }
}
