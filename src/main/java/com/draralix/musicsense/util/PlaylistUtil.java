/*
 * Helpers for playlists: they turn songs into a JSON array, show a custom success toast, stamp
 * playlist and playlist-song rows with the current time, pick a counted phrase for a track total,
 * and start or update playlists through the server. Local rows are matched by playlist name,
 * server calls use the playlist id. Server results arrive in a ConnectionCallback, and player
 * changes are posted to the main looper.
 */
package com.draralix.musicsense.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.OfflineSong;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playercontroller.PlayerController;

import java.util.ArrayList;

public class PlaylistUtil {
    private static final String ID = "id";
    private static final String SOURCE_TYPE = "source_type";
    private static final String FAVORITE = "FAVORITE";
    private static final String PLAYLIST = "PLAYLIST";

    /**
     * Each song becomes {id, source_type}: offline songs are marked FAVORITE and every other feed
     * item PLAYLIST. An empty list yields an empty array.
     */
    public static JsonArray toArray(ArrayList<MusicFeed> songs) {
        JsonArray jsonArray = new JsonArray();
        for (MusicFeed musicFeed : songs) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(ID, musicFeed.songID);
            if (musicFeed instanceof OfflineSong) {
                jsonObject.addProperty(SOURCE_TYPE, FAVORITE);
            } else {
                jsonObject.addProperty(SOURCE_TYPE, PLAYLIST);
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    public static void showToastSucces(CoreActivity coreActivity, int resName, int resTitle) {
        String name = App.get().getString(resName);

        showToastSucces(coreActivity, name, resTitle);
    }

    public static void showToastSucces(CoreActivity coreActivity, String name, int stringId) {
        try {
            // A null activity shows nothing, and any exception while inflating or showing is
            // swallowed, so a failed toast never reaches the caller.
            if (coreActivity != null) {
                LayoutInflater inflater = coreActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_playlist_success, null);

                TextView text = layout.findViewById(R.id.toast_text);
                // The name is shown inside guillemets, e.g. «Road Trip», and FILL gravity
                // stretches the layout over the screen.
                text.setText("«" + name + "»");

                TextView title = layout.findViewById(R.id.toast_title);
                title.setText(App.get().getResources().getString(stringId));

                Toast toast = new Toast(App.get());
                toast.setGravity(Gravity.FILL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {

        }
    }

    public static void updatePlaylistTime(Playlist p) {
        final ContentValues values = new ContentValues();
        values.put("added_time", System.currentTimeMillis());
        // Rows are matched by name, so every playlist row with this name gets the new added_time.
        App.get().getContentResolver().update(Tables.PlaylistColumns.CONTENT_URI, values, "name=?", new String[]{p.name});
    }

    public static void updatePlaylistImage(Playlist p) {
        final ContentValues values = new ContentValues();
        // Storing the image also refreshes added_time, the column updatePlaylistTime sets.
        values.put("added_time", System.currentTimeMillis());
        values.put("image", p.image);
        values.put("revision", p.revision);
        App.get().getContentResolver().update(Tables.PlaylistColumns.CONTENT_URI, values, "name=?", new String[]{p.name});
    }

    public static void updateSongTime(ArrayList<MusicFeed> songs, Playlist p) {
        if (songs!=null) {
            ContentResolver resolver = App.get().getContentResolver();
            // Going from the last song to the first updates the first song last, so its
            // insert_time is never earlier than that of any later song.
            for (int i = songs.size() - 1; i >= 0; i--) {
                MusicFeed song = songs.get(i);
                final ContentValues values = new ContentValues();
                values.put("insert_time", System.currentTimeMillis());
                // A song is matched by both id and playlist name, so the same song in other
                // playlists keeps its time.
                resolver.update(Tables.PlaylistSongsColumns.CONTENT_URI, values,
                        "song_id=? AND playlist_name=?",
                        new String[]{song.songID, p.name});
            }
        }
    }

    /**
     * Picks the track word from songSize and its last digit. A count of 1 uses track_single. A
     * last digit of 0 or 5 to 9, or a count from 11 to 19, uses track_5_9. Otherwise a last digit
     * of 1 uses track_1 and 2 to 4 uses track_2_4. For example 21 gives track_1, 12 gives
     * track_5_9 and 112 gives track_2_4. A negative count like -3 has a negative remainder,
     * matches no branch and returns an empty string.
     */
    public static String getNumberText(int songSize){
        final int i = songSize % 10;
        if(songSize==1){
            return songSize + " "  + App.get().getResources().getString(R.string.track_single);
        } else if (
                i == 0 || (songSize >= 11 && songSize <= 19 )|| ( i>=5 && i<=9) ){
            return songSize + " "  + App.get().getResources().getString(R.string.track_5_9);
        }else if(i==1){
            return songSize + " "  +  App.get().getResources().getString(R.string.track_1);
        }else if(i>=2 && i<=4){
            return songSize + " "  +  App.get().getResources().getString(R.string.track_2_4);
        }
        return "";
    }

    // TAG is used to tag the playlist request
    public static void startPlayingPlaylist(final Playlist playlist, final String TAG) {
    PlayerController controller = App.getPlayerController();
        if (controller != null) {
            String currPlaylist = controller.getCurrentPlaylistId();
            // If there is no controller, nothing happens. If this playlist is already the current
            // one, only play and pause are toggled and its songs are not fetched again.
            if (currPlaylist!=null && currPlaylist.equals(playlist.id)) {
                controller.togglePlayPause();
            } else {
                RequestUtil.MusicFeed.withTag(TAG).getPlaylistSongs(playlist.id, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                             final ArrayList<MusicFeed> songs =
                                     MusicFeed.fromJsonArray(responseEntity.get("result").getAsJsonObject().get("songs").getAsJsonArray(), false);
                        // Player changes run on the main looper, and an empty song list leaves the
                        // player unchanged.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (songs.isEmpty()) {
                                    return;
                                }
                                // The list is set before its first song plays at index 0. The
                                // playlist id is recorded last, so a later call on the same
                                // playlist toggles instead of fetching.
                                App.getPlayerController().setSongsList(songs);
                                App.getPlayerController().playSong(songs.get(0), 0, PlayerController.PLAYING_FROM_PLAYLIST);
                                App.getPlayerController().setCurrentPlaylistId(playlist);
                            }
                        });


                    }

                    // Request errors are ignored, so a failed fetch leaves playback as it was.
                    @Override
                    public void error(String errorCode) {

                    }
                });
            }
        }
    }

    public static void sendChangeImage(final Playlist p, String TAG) {
        // Sends the playlist id and image with an empty third argument. On success the server's
        // image url and revision replace the values on p, and these are then written to the local
        // row matched by name.
        RequestUtil.MusicFeed.withTag(TAG).setPlaylistImageUrl(p.id, p.image, "", new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                Log.d("ImagePlaylistInfo",responseEntity.toString());
                JsonObject result = responseEntity.getAsJsonObject("result");
                String url = result.get("image").getAsString();
                int revision = result.get("revision").getAsInt();
                p.image = url;
                p.revision = revision;
                updatePlaylistImage(p);

            }

            @Override
            public void error(String errorCode) {
                Log.d("ImagePlaylistInfo",errorCode);
            }
        });
    }
}
