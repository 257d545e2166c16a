/*
 * Runs a one-at-a-time offline download queue for favorite songs stored in the Favorites table.
 * tryToDownload picks the newest row whose download_status is NOT_STARTED, and downloadFile
 * streams its sound file with Ion. That callback chains downloadImage for the large and then the
 * small cover; after the small one the row is written back and tryToDownload is called again for
 * the next song. The isNowDownLoading flag, itemInProcess and the two Ion futures are shared along
 * this chain. A failed sound download saves the bytes already written as range, so a later attempt
 * resumes with an HTTP Range header.
 */
package com.draralix.musicsense.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.draralix.musicsense.App;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.events.DownloadProgressEvent;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.util.PermissionHelper;
import com.draralix.musicsense.util.net.Connectivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;

/**
 * Class to download files
 */

public class DownloadService extends Service {

    /**
     * Handles to the running sound and image transfers, kept so cancelDownload can stop them; each
     * is replaced by the next downloadFile or downloadImage call.
     */
    private Future currentDownload;
    private Future currentImageDownload;
    /**
     * Gates tryToDownload so only one song is processed at a time. Set when a song is picked.
     * Reset in closeProgress, after the small image finishes, or when a song fails.
     */
    private boolean isNowDownLoading = false;
    private boolean isFirstTime = true;
    /**
     * The song whose sound or image transfer is running. downloadFile and downloadImage set it,
     * and every completion callback clears it first, so it is briefly null between steps;
     * isDownloadingNow and onTaskRemoved read it.
     */
    private OfflineSong itemInProcess;

    private boolean wasInterrupted = false;//when connection was lost

    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Total byte count of the current sound download as last seen by the progress callback
     * (maxRange when resuming); on failure it is saved as maxRange.
     */
    private long currentTotal = 0;
    private static final int NON_VALUE = -1;
    /**
     * Set by the first onStartCommand and not cleared in this class; the static helpers use it to
     * reach the running service and treat null as not started.
     */
    private static DownloadService downloadService; // instance of current service
    private static boolean isNeedToTryDownload = false;
    /**
     * Kept so removeAllFiles does not launch a second delete task while one is still RUNNING.
     */
    private static DeleteFileTask mDeleteTask;

    public static DownloadService getDownloadService() {
        return downloadService;
    }

    /**
     * Every start command, first or later, triggers tryToDownload. START_NOT_STICKY means the
     * system does not recreate the service after killing it unless a new start intent arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloadService == null) {
            downloadService = this;
        }
        tryToDownload();
        return START_NOT_STICKY;
    }

    /**
     * Entry point for code outside the service. With a running instance, the call is posted to the
     * main looper so it runs on the main thread; without one, the app is asked to start the
     * service instead.
     */
    public static void tryDownload() {
        final DownloadService dService = getDownloadService();
        if (dService != null) {
            new Handler(dService.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dService.tryToDownload();
                }
            });

        } else {
            App.get().startDownloadService();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized like restartDownloading and guarded by isNowDownLoading, so a call made during
     * an active chain does nothing; the chain calls back here after each song.
     */
    public synchronized void tryToDownload() {
        if (!isNowDownLoading) {
            String where = "download_status = ?";
            String[] selectionArgs = new String[]{OfflineSong.Status.NOT_STARTED.toString()};

            // LIMIT 1 is appended to the sort order, so the cursor holds at most the newest
            // NOT_STARTED row by insert_time, and moveToLast lands on it.
            Cursor cursor = getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, where, selectionArgs, "insert_time DESC LIMIT 1");
            if (cursor != null && cursor.moveToLast()) {
                OfflineSong onlineSong = OfflineSong.fromCursor(cursor);
                cursor.close();
                L.e(TAG, "tryToDownload " + onlineSong.artist);
                // When the permission check shows a message, the method returns before
                // getUrlAndStart with isNowDownLoading still false, so the row stays NOT_STARTED
                // for a later call.
                if (PermissionHelper.showMessageIfNeeded()) return;
                getUrlAndStart(onlineSong);
            } else
                closeProgress();
            if (cursor != null) try {
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Marks the favorite row matching songID as NOT_STARTED, then asks for a download. If another
     * song is in progress, the row waits and is considered again when the running chain calls
     * tryToDownload.
     */
    public void downloadSong(OfflineSong song) {
        song.status = OfflineSong.Status.NOT_STARTED;
        ContentValues values = new ContentValues();
        values.put("download_status", OfflineSong.Status.NOT_STARTED.toString());
        String where = "song_id = ?";
        String[] selectionArgs = new String[]{song.songID};

        getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, values, where, selectionArgs);
        tryToDownload();
    }

    /**
     * Resumes only when the device is online, nothing is running and the last sound download
     * failed while offline. wasInterrupted is cleared first so that a repeated call does not start
     * a second time.
     */
    public synchronized void restartDownloading() {
        Log.d("RestartDownload", "restarted");
        if (Connectivity.isConnected(getApplicationContext()) && !isNowDownLoading && wasInterrupted) {
            wasInterrupted = false;
            tryToDownload();
        }
    }


    /**
     * Called only when tryToDownload finds no queued row; it clears the flag that gates
     * tryToDownload together with the item reference.
     */
    private void closeProgress() {
        isNowDownLoading = false;
        isFirstTime = true;
        itemInProcess = null;
    }

    /**
     * Sets the busy flag before resolving the URL, so no other tryToDownload call can start a
     * second song meanwhile.
     */
    public void getUrlAndStart(final OfflineSong onlineSong) {
        isNowDownLoading = true;
        onlineSong.downloadURL = onlineSong.getSongUrl();
        downloadFile(onlineSong);


    }

    /**
     * Cancels only transfers that are not yet done, and does not itself touch the database row or
     * isNowDownLoading.
     */
    public void cancelDownload() {

        if (currentDownload != null && !currentDownload.isDone())
            currentDownload.cancel(true);

        if (currentImageDownload != null && !currentImageDownload.isDone())
            currentImageDownload.cancel(true);

    }

    /**
     * Downloads the sound file into App.MAIN_FOLDER_PATH under getSoundFileName, creating the
     * folder and an empty file when either is missing.
     */
    public void downloadFile(final OfflineSong downloadedItem) {
        isNowDownLoading = true;

        final File destDir = new File(App.MAIN_FOLDER_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        final File targetFile = new File(destDir, downloadedItem.getSoundFileName());
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
                L.d("FilePath", targetFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            // Opened in append mode so that a resumed download adds to the bytes already on disk,
            // in step with the Range header sent below.
            fos = new FileOutputStream(targetFile, true);
        } catch (FileNotFoundException e) {
        }

        itemInProcess = downloadedItem;
        // Each cookie's toString, followed by "; ", is joined into one Cookie header value.
        List<HttpCookie> cookies = App.getHttpCookies();
        StringBuilder value = new StringBuilder();
        for (HttpCookie httpCookie : cookies) {
            value.append(httpCookie.toString()).append("; ");
        }
        Log.d("FileDownlaod", "FileDownlaod");
        // The request sends Range: bytes=<range>- so the server returns only the missing part;
        // e.g. range 300000 asks from byte 300000 onward, and range 0 asks for the whole file.
        // noCache keeps Ion from answering with a cached copy.
        currentDownload = Ion.with(getApplicationContext())
                .load(downloadedItem.downloadURL)
                .progress(new ProgressCallback() {
                    int prevProgress = 0;

                    @Override
                    public void onProgress(long downloaded, long total) {
                        L.d("FileDownlaod", "downloaded  = " + downloaded + " / " + total);
                        // When resuming, the server reports only the remaining length, so
                        // maxRange, the full length saved at failure, replaces total. Example:
                        // range 400, maxRange 1000 and downloaded 300 give (300 + 400) * 100 /
                        // 1000 = 70.
                        if (downloadedItem.range != 0) {
                            total = downloadedItem.maxRange;
                        }
                        currentTotal = total;
                        int progressValue;
                        if (currentTotal != 0) {
                            progressValue = (int) ((downloaded + downloadedItem.range) * 100 / currentTotal);
                            // prevProgress starts at 0 for each downloadFile call, and only
                            // increases are posted. The single static progress event is reused and
                            // posted sticky, so a later subscriber still gets the last value.
                            if (prevProgress < progressValue) {
                                prevProgress = progressValue;
                                progress.songId = downloadedItem.songID;
                                progress.progressValue = progressValue;
                                EventBus eventBus = EventBus.getDefault();
                                if (eventBus != null) {
                                    eventBus.postSticky(progress);
                                }
                            }
                        }
                    }
                })
                .noCache()
                .addHeader("Range", "bytes=" + downloadedItem.range + "-")
                .addHeader("Cookie", value.toString())
                .write(fos)
                .setCallback(new FutureCallback<FileOutputStream>() {
                    @Override
                    public void onCompleted(Exception e, FileOutputStream file) {
                        // Cleared before the result is handled; downloadImage sets it again for
                        // the next step.
                        itemInProcess = null;
                        Log.d("DownS", "wehe");
                        if (e == null) {
                            Log.d("DownS", "wehe ) ");
                            downloadedItem.status = OfflineSong.Status.SUCCESS;
                            downloadedItem.filePath = targetFile.getAbsolutePath();
                            downloadedItem.range = 0;
                            downloadedItem.maxRange = 0;
                            // A result under 500 bytes is taken as a bad file and deleted, and the
                            // song is left not downloaded; the image chain runs either way.
                            if (targetFile.length() < 500) {//file is corrupted
                                targetFile.delete();
                                downloadedItem.status = OfflineSong.Status.NOT_ALLOWED;
                                downloadedItem.filePath = "";
                                downloadImage(downloadedItem, true);
                            } else {
                                // Records SUCCESS and the file path before the images start; the
                                // small-image step writes the row again.
                                updateSong(downloadedItem);
                                downloadImage(downloadedItem, true);
                            }
                        } else {
                            Log.d("DownS", "wehe ( ");
                            e.printStackTrace();
                            // The partial file length becomes the resume offset and currentTotal
                            // the full length, and the status returns to NOT_STARTED so the row is
                            // queued again; no new attempt is started from here.
                            downloadedItem.range = targetFile.length();
                            downloadedItem.maxRange = currentTotal;
                            downloadedItem.status = OfflineSong.Status.NOT_STARTED;
                            updateSong(downloadedItem);
                            isNowDownLoading = false;
                            // Only a failure while offline sets wasInterrupted, which
                            // restartDownloading requires; a failure while online waits for the
                            // next tryToDownload call.
                            if (!Connectivity.isConnected(getApplicationContext())) {
                                wasInterrupted = true;
                            }
                        }
                    }

                });
    }

    /**
     * Downloads one cover image, the large one first. Each completion moves to the next step
     * whatever its error, so a failed image never stops the queue.
     */
    private void downloadImage(final OfflineSong downloadedItem, final boolean isLarge) {
        isNowDownLoading = true;

        final File destDir = new File(App.MAIN_FOLDER_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        final File targetFile = new File(destDir, isLarge ? downloadedItem.getLargeImageFileName() : downloadedItem.getSmallImageFileName());
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
                L.d("FilePath", targetFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile, true);
        } catch (FileNotFoundException e) {
        }
        itemInProcess = downloadedItem;
        Log.d("ImageDownload", "ImageDownlaod");
        currentImageDownload = Ion.with(getApplicationContext())
                .load(isLarge ? downloadedItem.getLargestPreviewUrlForDownload() : downloadedItem.getSmallestPreviewUrl())
                .noCache()
                .write(fos)
                .setCallback(new FutureCallback<FileOutputStream>() {
                    @Override
                    public void onCompleted(Exception e, FileOutputStream file) {
                        Log.d("DownloadedFileSize", targetFile.length() + "");
                        itemInProcess = null;
                        if (e == null) {
                            L.d("DownloadedimageSize", targetFile.length() + "/" + currentTotal);
                            L.d("FilePath", targetFile.getAbsolutePath());
                        }
                        // After the small image, the row is written, which also saves the
                        // NOT_ALLOWED state set for too-short sound files. The flag is then
                        // cleared and tryToDownload takes the next song.
                        if (!isLarge) {
                            updateSong(downloadedItem);
                            isNowDownLoading = false;
                            tryToDownload();
                        } else
                            downloadImage(downloadedItem, false);
                    }
                });


    }

    /**
     * Writes every field from toContentValues to the row with the song's _id; the number of rows
     * changed is only logged.
     */
    private void updateSong(OfflineSong downloadedItem) {
        int rowAffected = getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, downloadedItem.toContentValues(),
                "_id = ?", new String[]{String.valueOf(downloadedItem._id)});
        Log.d("DownS", rowAffected + "");
    }


    public OfflineSong getItemInProcess() {
        return itemInProcess;
    }

    private static final DownloadProgressEvent progress = new DownloadProgressEvent();


    /**
     * Cancels the running transfers only when the given track is the one in process; other songs
     * are left alone.
     */
    public static void tryToRemoveSong(MusicFeed musicFeed) {
        if (isDownloadingNow(musicFeed)) {
            getDownloadService().cancelDownload();
        }
    }

    /**
     * Matches by trackID against itemInProcess, so it returns false when no service exists, and
     * between steps when itemInProcess is null.
     */
    public static boolean isDownloadingNow(MusicFeed mf) {
        DownloadService downloadService = getDownloadService();
        if (downloadService != null) {
            MusicFeed musicFeed = downloadService.getItemInProcess();
            if (musicFeed != null && musicFeed.trackID.equals(mf.trackID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels any running transfer first, then deletes files either in a DeleteFileTask or on the
     * calling thread. In async mode, a request made while a task is still RUNNING is dropped,
     * along with its updateDB choice.
     */
    public static void removeAllFiles(Context context, boolean isAsync, boolean updateDB) {

        DownloadService downloadService = getDownloadService();
        if (downloadService != null) {
            downloadService.cancelDownload();
        }
        if (isAsync) {
            if (mDeleteTask == null || !mDeleteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mDeleteTask = new DeleteFileTask(updateDB);
                mDeleteTask.execute(context);
            }
        } else {
            removeAllFiles(context);
            if (updateDB) {
                updateDB(context);
            }
        }
    }

    /**
     * Deletes each entry directly inside App.MAIN_FOLDER_PATH without descending into subfolders;
     * File.delete fails on a folder that is not empty.
     */
    private static void removeAllFiles(Context context) {
        File cacheFolder = new File(App.MAIN_FOLDER_PATH);
        if (cacheFolder.exists()) {
            File[] downloadedFiles = cacheFolder.listFiles();
            if (downloadedFiles != null && downloadedFiles.length > 0) {
                L.d(TAG, "have " + downloadedFiles.length + " downloaded files");
                for (int i = 0; i < downloadedFiles.length; i++) {
                    File file = downloadedFiles[i];
                    if (file.exists()) {
                        L.d(TAG, "delete file " + file.getName());
                        file.delete();
                    }
                }
            } else {
                L.d(TAG, "there is no files in folder");
            }
        } else {
            L.d(TAG, "no cache folder");
        }
    }

    /**
     * Resets every SUCCESS row to NOT_STARTED by rewriting it from toContentValues, so the other
     * fields read from the cursor are written back unchanged and the songs become eligible for
     * tryToDownload again.
     */
    private static void updateDB(Context context) {
        String where = "download_status = ?";
        String[] selectionArgs = new String[]{OfflineSong.Status.SUCCESS.toString()};
        Cursor cursor = context.getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, where, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                OfflineSong offlineSong = OfflineSong.fromCursor(cursor);
                offlineSong.status = OfflineSong.Status.NOT_STARTED;
                context.getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, offlineSong.toContentValues(),
                        "_id = ?", new String[]{String.valueOf(offlineSong._id)});
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            L.d(TAG, "empty cursor");
        }
    }

    /**
     * Only the sound file of the song in process is removed, unless that file is complete and its
     * images are downloading; its images and row stay.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The status check keeps a finished sound file while its images download. A NOT_ALLOWED
        // file was already deleted, which the exists check allows for.
        if (itemInProcess != null && itemInProcess.status != OfflineSong.Status.SUCCESS) {
            final File destDir = new File(App.MAIN_FOLDER_PATH);
            final File targetFile = new File(destDir, itemInProcess.getSoundFileName());
            if (targetFile.exists())
                targetFile.delete();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("ONDestroyed", "ondestroyProblem");
        super.onDestroy();
    }


    /**
     * Runs removeAllFiles and, when asked, updateDB on a background thread; execute must be given
     * a Context, which is read as params[0].
     */
    static class DeleteFileTask extends AsyncTask<Context, Void, Void> {
        private boolean mShouldUpdate;

        public DeleteFileTask(boolean shouldUpdate) {
            this.mShouldUpdate = shouldUpdate;
        }

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            removeAllFiles(context);
            if (mShouldUpdate) {
                updateDB(context);
            }
            return null;
        }
    }
}
