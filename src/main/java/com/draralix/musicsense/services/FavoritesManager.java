/*
 * Keeps favourites in step between the server and the local content provider. addToFavorites and
 * removeFromFavorites flip a song's flag, write the local change on an AsyncTask and send the
 * server request without waiting for it, reporting to an optional notifier. getFavorites pulls the
 * server list by revision, refreshes feed rows, inserts favourites rows and then calls the
 * download service. getPlaylistsSync copies server playlists that are not stored locally, together
 * with their songs. removeSongFiles, used by both AsyncTasks, deletes a song's downloaded audio
 * and preview images.
 */
package com.draralix.musicsense.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FavoritesManager {

    public static final String TAG = FavoritesManager.class.getSimpleName();

    private Context context;

    /**
     * For getFavorites: start is called on the calling thread before the request; done or error
     * follow from the request callback, done only after every song row has been written.
     */
    public interface OnFavoritesFetchingProgressNotifier {
        void onStartFetchingFavorites();

        void onErrorFetchingFavorites(String errorMessage);

        void onDoneFetchingFavorites();
    }

    /**
     * For add and remove: done and error reflect only the server request; the local database
     * change runs in its own AsyncTask and is neither waited for nor reported.
     */
    public interface OnFavoritesUpdateProgressNotifier {
        void onStartUpdateFavorite();

        void onErrorUpdateFavorite(String errorMessage);

        void onDoneUpdateFavorite();
    }

    public FavoritesManager(Context context) {
        this.context = context;
    }

    public void addToFavorites(final MusicFeed mf, final OnFavoritesUpdateProgressNotifier notifier) {
        if (null != notifier) {
            notifier.onStartUpdateFavorite();
        }

        // update in database
        mf.isFavorite = true;
        // The flag is set before the task starts because doInBackground branches on mf.isFavorite
        // to insert rather than delete; the task gets the same object, so changing the flag before
        // it runs changes what it writes.
        AsyncUpdateBaseTask task = new AsyncUpdateBaseTask();
        task.execute(mf);

        // The server result does not touch the database, so a server error leaves the local
        // favourite row in place.
        RequestUtil.MusicFeed
                .withTag(TAG)
                .favoritesAdd(mf.songID, 0, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject response) {
                        if (null != notifier) {
                            notifier.onDoneUpdateFavorite();
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (null != notifier) {
                            notifier.onErrorUpdateFavorite(errorMessage);
                        }
                    }
                });
    }

    public void removeFromFavorites(final MusicFeed mf, final OnFavoritesUpdateProgressNotifier notifier) {
        if (null != notifier) {
            notifier.onStartUpdateFavorite();
        }

        // update database
        mf.isFavorite = false;
        AsyncUpdateBaseTask task = new AsyncUpdateBaseTask();
        task.execute(mf);

        RequestUtil.MusicFeed
                .withTag(TAG)
                .favoritesRemove(mf.songID, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject response) {
                        if (null != notifier) {
                            notifier.onDoneUpdateFavorite();
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (null != notifier) {
                            notifier.onErrorUpdateFavorite(errorMessage);
                        }
                    }
                });
    }

    /**
     * Keeps the song favourited but, on a background task, deletes its downloaded files and sets
     * its favourites row's download_status to NOT_ALLOWED.
     */
    public void removeFilesFav(MusicFeed mf) {
        AsyncClearFiles task = new AsyncClearFiles();
        task.execute(mf);
    }

    public void getFavorites(
            final OnFavoritesFetchingProgressNotifier notifier, final boolean isFirstInsert) {
        if (null != notifier) {
            notifier.onStartFetchingFavorites();
        }

        // A negative stored revision, for example -1, is sent as null; 0 or more is sent as is.
        Integer revision = null;
        int storedRevision = App.getPrefs().getFavoritesRevision();
        if (storedRevision >= 0) {
            revision = storedRevision;
        }

        RequestUtil.MusicFeed.withTag(TAG).favorites(new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject response) {
                // limit is read only for the log line below; a missing limit or revision field
                // throws before anything is stored.
                int limit = response.get("limit").getAsInt();
                // The new revision is saved before any row is written, so an exception while
                // writing leaves the new revision stored with only some songs written.
                int revision = response.get("revision").getAsInt();
                L.d(TAG, "get favorites revision " + revision);

                // save revision to prefs
                App.getPrefs().setFavoritesRevision(revision);

                JsonArray songsJSON = response.get("songs").getAsJsonArray();

                Log.d(TAG, "parse limit = " + limit + " and paidTill = " + null);

                Log.d("SongFavUpd", "" + songsJSON.size());
                // Walks the array from last to first: with three songs, index 2 is written first
                // and index 0 last.
                for (int i = songsJSON.size() - 1; i >= 0; i--) {
                    Log.d(TAG, "start index " + i);
                    Log.d("SongFavUpd", "pos: " + i);
                    MusicFeed parsedMusicFeed =
                            MusicFeed.fromJson(songsJSON.get(i).getAsJsonObject(), "", true);
                    Log.d(TAG, "insert item w id " + parsedMusicFeed.songID);
                    // Refreshes any feed row with the same song_id so the feed shows the server's
                    // data; with no such row the update changes nothing.
                    context.getContentResolver().update(Tables.MusicFeedColumns.CONTENT_URI,
                            parsedMusicFeed.toContentValues(), "song_id=?",
                            new String[] {
                                parsedMusicFeed.songID
                            }
                            );

                    Log.d("SongFavUpd", "insert: " + i);
                    // On the first insert each row goes through addStatusNotAllowed; later syncs
                    // insert the plain values.
                    if (isFirstInsert) {
                        context.getContentResolver().insert(Tables.FavoritesColumns.CONTENT_URI,
                                parsedMusicFeed.addStatusNotAllowed(parsedMusicFeed.toContentValues()));
                    } else {
                        context.getContentResolver().insert(Tables.FavoritesColumns.CONTENT_URI,
                                parsedMusicFeed.toContentValues());
                    }
                }

                DownloadService.tryDownload();

                // Done is signalled once the rows are written; a parse failure before this point
                // reaches onErrorFetchingFavorites instead.
                if (null != notifier) {
                    notifier.onDoneFetchingFavorites();
                }
            }

            @Override
            public void error(String errorMessage) {
                if (null != notifier) {
                    notifier.onErrorFetchingFavorites(errorMessage);
                }
            }
        }, revision);
    }

    /**
     * The sync marker is written before the request and any exception from writing it is dropped,
     * so the request is sent either way and the marker stays even if the request later fails.
     */
    public void getPlaylistsSync() {

        try {
            UserProfilePreference.writePlaylistSync();
        } catch (Exception ex) {

        }

        RequestUtil.MusicFeed.withTag(TAG).getPlaylists("me", 400, 0,
                new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject playlistsJO) {

                        ArrayList<Playlist> playlists = Playlist.parseData(playlistsJO);
                        Collections.reverse(playlists);

                        final ContentResolver contentResolver = App.get().getContentResolver();

                        Cursor playlistsC = contentResolver.query(Tables.PlaylistColumns.CONTENT_URI, null, null, null, null);

                        // Only ever set to true here, even when every returned playlist is already
                        // stored.
                        if (!playlists.isEmpty())
                            UserProfilePreference.writeHavePlaylists(true);

                        if (playlistsC != null) {

                            if (playlistsC.moveToFirst()) {
                                do {
                                    // ArrayList.remove drops the first element equal to the stored
                                    // playlist under Playlist.equals, so whatever remains after
                                    // the loop is inserted as new.
                                    playlists.remove(Playlist.fromCursor(playlistsC));

                                } while (playlistsC.moveToNext());
                            }
                            try {
                                playlistsC.close();
                            } catch (Exception exception) {
                                Crashlytics.logException(exception);
                            }

                        }
                        // CACHE Local
                        for (final Playlist playlist : playlists) {
                            // Each new playlist row is inserted before its songs are requested,
                            // and the loop does not wait for a song request to finish, so songs of
                            // different playlists may be written in any order.
                            context.getContentResolver().insert(Tables.PlaylistColumns.CONTENT_URI, playlist.toContentValues(false));
                            // Async
                            RequestUtil.MusicFeed.withTag(TAG).getPlaylistSongs(playlist.id, new ConnectionCallback<JsonObject>() {
                                @Override
                                public void success(JsonObject response) {

                                    JsonObject jsonObject = response.get("result").getAsJsonObject();

                                    JsonArray songsArray = jsonObject.get("songs").getAsJsonArray();
                                    ArrayList<MusicFeed> songs = MusicFeed.fromJsonArray(songsArray, false);

                                    // Songs are walked from last to first, each stamped with the
                                    // current time and the playlist's name rather than its id, so
                                    // insert_time never decreases along the walk and the last
                                    // array song gets the earliest time.
                                    for (int i = songs.size() - 1; i >= 0; i--) {
                                        MusicFeed song = songs.get(i);
                                        ContentValues cv = song.toContentValues();
                                        cv.put("insert_time", System.currentTimeMillis());
                                        cv.put("playlist_name", playlist.name);
                                        // insert

                                        contentResolver.insert(Tables.PlaylistSongsColumns.CONTENT_URI, cv);
                                    }

                                }

                                @Override
                                public void error(String errorMessage) {

                                }
                            });

                        }

                    }

                    @Override
                    public void error(String errorMessage) {

                    }
                });

    }

    public void trySyncPlaylist() {

        if (UserProfilePreference.isPlaylistSync())
            return;

        getPlaylistsSync();

    }

    public class AsyncUpdateBaseTask extends AsyncTask<MusicFeed, Void, Void> {

        @Override
        protected Void doInBackground(MusicFeed... params) {

            MusicFeed mf = params[0];
            ContentValues cv = mf.toContentValues();

            // Adding inserts the row with a time from addTimeToCv and then calls tryDownload;
            // removing deletes any downloaded files first and then the favourites row with that
            // song_id. Either way the feed row's is_favorite is set to 1 or 0 below.
            if (mf.isFavorite) {
                context.getContentResolver().insert(Tables.FavoritesColumns.CONTENT_URI,
                        mf.addTimeToCv(cv));
                DownloadService.tryDownload();
            } else {

                removeSongFiles(mf);
                context.getContentResolver().delete(Tables.FavoritesColumns.CONTENT_URI,
                        "song_id=?", new String[] {
                            mf.songID
                        }
                        );
            }

            ContentValues feedValues = new ContentValues();
            feedValues.put("is_favorite", mf.isFavorite ? 1 : 0);

            context.getContentResolver().update(Tables.MusicFeedColumns.CONTENT_URI, feedValues,
                    "song_id=?", new String[] {
                        mf.songID
                    }
                    );

            return null;
        }

    }

    public class AsyncClearFiles extends AsyncTask<MusicFeed, Void, Void> {

        @Override
        protected Void doInBackground(MusicFeed... params) {
            MusicFeed mf = params[0];

            removeSongFiles(mf);

            ContentValues cv = new ContentValues();
            cv.put("download_status", OfflineSong.Status.NOT_ALLOWED.toString());

            String selection = "song_id = ?";
            String[] selectArgs = {
                mf.songID
            };
            context.getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, cv,
                    selection, selectArgs);
            return null;
        }
    }

    /**
     * Runs on a new plain thread with no notifier and no server request, so only the local
     * favourites table changes.
     */
    public void addToFavFromPlaylist(ArrayList<MusicFeed> songs) {
        AddToFav addToFav = new AddToFav(songs);

        Thread thread = new Thread(addToFav);

        thread.start();
    }

    public class AddToFav implements Runnable {

        private ArrayList<MusicFeed> songs;

        public AddToFav(ArrayList<MusicFeed> songs) {

            this.songs = songs;
        }

        @Override
        public void run() {

            if (songs != null) {

                ContentResolver contentResolver = App.get().getContentResolver();

                for (MusicFeed song : songs) {

                    String selection = "song_id = ?";

                    String[] selectArgs = {
                        song.songID
                    };

                    // A song is inserted only when no favourites row has its song_id, or when the
                    // query returns no cursor. For songs A, already a favourite, and B, not, only
                    // B is inserted; a song listed twice is queried again after its first insert.
                    Cursor favoritesC =
                            contentResolver.query(Tables.FavoritesColumns.CONTENT_URI, null,
                                    selection, selectArgs,
                                    null);

                    if (favoritesC == null) {

                        ContentValues cv = song.toContentValues();
                        context.getContentResolver().insert(Tables.FavoritesColumns.CONTENT_URI,
                                song.addTimeToCv(cv));

                    } else {
                        if (!favoritesC.moveToFirst()) {
                            ContentValues cv = song.toContentValues();
                            context.getContentResolver().insert(Tables.FavoritesColumns.CONTENT_URI,
                                    song.addTimeToCv(cv));
                        }
                    }

                    if (favoritesC != null) {
                        try {
                            favoritesC.close();
                        } catch (Exception exception) {
                            Crashlytics.logException(exception);
                        }
                    }

                }
            }

        }
    }

    public void removeSongFiles(MusicFeed song) {
        // Does nothing unless the song has offline data; then the song is removed from the
        // download service and tryDownload is called before any file is deleted.
        if (song.isOfflineExists()) {

            DownloadService.tryToRemoveSong(song);

            DownloadService.tryDownload();

            // delete files

            String path = song.getDownloadedFilePath();

            // The audio path is used as a file path directly, while the preview values below are
            // URIs whose path part is extracted first; each delete result is only logged, so one
            // failure does not stop the rest.
            if (null != path && !path.isEmpty()) {

                L.d(TAG, "file exists");
                File file = new File(path);
                boolean result = file.delete();
                L.d(TAG, "delete file ? " + result);
            }

            path = song.getDownloadedSmallPreviewUri();

            if (null != path && !path.isEmpty()) {
                L.d(TAG, "small image exists");
                File file = new File(Uri.parse(path).getPath());
                boolean result = file.delete();
                L.d(TAG, "delete file ? " + result);
            }

            path = song.getDownloadedLargePreviewUri();

            if (null != path && !path.isEmpty()) {
                L.d(TAG, "large image exists");
                File file = new File(Uri.parse(path).getPath());
                boolean result = file.delete();
                L.d(TAG, "delete file ? " + result);
            }

        }
    }
}
