/*
 * Two static helpers over the app's content provider. isInFavorites looks for a favorites row with
 * the song's id. addToPlaylist inserts the given songs into the playlist table under the
 * playlist's name and updates the playlist time. It then reads the playlist's whole song list back
 * newest first, hands that list to the favorites manager and sends it as JSON to the server,
 * posting runnable to the main thread once the server reports success.
 */
package com.draralix.musicsense.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.services.AnalyticsHelper;

import java.util.ArrayList;

public class FavUtils {

    public static boolean isInFavorites(MusicFeed musicFeed) {
        boolean isInFav = false;

        String songsSelection = "song_id = ?";
        String[] songsSelectionArgs = new String[] {musicFeed.songID};
        Cursor cursorSongFav = App.get().getContentResolver().query(Tables.FavoritesColumns.CONTENT_URI, null, songsSelection, songsSelectionArgs, null);
        if(cursorSongFav != null){
            // moveToFirst is true when at least one row matches; a null cursor leaves the result
            // false, and an error on close is reported rather than thrown.
            isInFav = cursorSongFav.moveToFirst();
            try{
                cursorSongFav.close();
            } catch (Exception e){
                Crashlytics.logException(e);
            }
        }

        return isInFav;
    }

    public static void addToPlaylist(Playlist selectedPlaylist,
                                     ArrayList<MusicFeed> songs, String TAG, CoreActivity coreActivity, Runnable runnable) {
        AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PLAYLIST, AnalyticsHelper.PLAYLIST_ADD_SONGS_TO_PLAYLIST);

        ContentResolver contentResolver = App.get().getContentResolver();
        // The loop runs in reverse and stamps each row with the current time, so for [A, B, C] the
        // inserts go C, B, A; A gets the latest or an equal insert_time and, where the times
        // differ, comes first in the descending read below.
        for(int i = songs.size()-1; i >= 0; i--) {
            MusicFeed song = songs.get(i);
            ContentValues values = song.toContentValues();
            values.put("insert_time", System.currentTimeMillis());
            values.put("playlist_name", selectedPlaylist.name);
            contentResolver.insert(
                    Tables.PlaylistSongsColumns.CONTENT_URI,
                    values
            );
        }
        PlaylistUtil.updatePlaylistTime(selectedPlaylist);
        // Every row with this playlist name is read, not only the new ones, so the favorites
        // manager and the server both receive the whole playlist.
        Cursor cursor = contentResolver.query(
                Tables.PlaylistSongsColumns.CONTENT_URI,
                null,
                "playlist_name=?",
                new String[] {selectedPlaylist.name},
                "insert_time DESC"
        );
        ArrayList<MusicFeed> playlistSongs = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicFeed song = MusicFeed.fromCursor(cursor);
                playlistSongs.add(song);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        App.getFavoritesManager().addToFavFromPlaylist(playlistSongs);
        JsonArray jsonArray = PlaylistUtil.toArray(playlistSongs);
        RequestUtil.MusicFeed.
                withTag(TAG).
                setPlaylistSongs(selectedPlaylist.id, jsonArray, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                        Log.d("SongsAdded",responseEntity.toString());
                        // Posting to the main looper runs runnable on the UI thread whatever
                        // thread success arrives on.
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }

                    @Override
                    public void error(String message) {
                        // On error the failure is only logged and runnable never runs.
                        Log.d("SongsAddedFail",message);
                    }
                });
    }
}
