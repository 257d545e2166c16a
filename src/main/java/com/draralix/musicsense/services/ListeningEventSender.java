/*
 * Turns track interactions into listening events and sends them to the server on a Handler. Like
 * and dislike read the selected item and position from the shared player service. Play or skip is
 * worked out from position against duration. Rows loaded from the listening events table are
 * resent the same way. A task marks each event as new or stored, and the server's answer decides
 * what happens next. New events update the music feed and favorites tables, and are saved to the
 * events table if sending fails. Stored events are deleted from that table once sent.
 */
package com.draralix.musicsense.services;

import android.content.Context;
import android.database.Cursor;
import android.media.RemoteControlClient;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.ListeningEvent;
import com.draralix.musicsense.model.MusicContext;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.util.L;

import ru.draralix.playercore.MediaPlayerWrapper;
import ru.draralix.playercore.PlayerService;

/**
 * Отправка событий взаимодействия с треками (like, dislike, скип, play)
 * При неудачной отправке записи сохраняются в БД
 */

public class ListeningEventSender {

    public final static String TAG = ListeningEventSender.class.getSimpleName();
    private Context context;
    /**
     * The Handler is created on the thread that builds the sender, so send tasks are queued on
     * that thread's looper; postNewEvent recreates it if it is null.
     */
    private Handler taskHandler;
    /**
     * Threshold on the played fraction: only a fraction strictly above it counts as PLAYED, so
     * exactly 0.25 is still a SKIP.
     */
    public final static float PLAYED_BARRIER = 0.25f;

    public ListeningEventSender(Context context) {
        this.context = context;
        taskHandler = new Handler();
    }

    /**
     * The selected item's isLiked flag is set in memory before the request goes out; updateMainDb
     * later writes the liked state to the tables.
     */
    public void likeCurrent() {
        MediaPlayerWrapper mp = PlayerService.getSharedService().getMp();
        if (mp == null)
            return;
        // Like and dislike act only when the player is on its last song or the service state
        // is PLAYSTATE_PLAYING; otherwise the call does nothing.
        if (mp.isLastSong() || PlayerService.getSharedService().getCurrentState() == RemoteControlClient.PLAYSTATE_PLAYING) {
            MusicFeed mf = App.getPlayerController().getSelectedItem();
            if (mf != null) {
                L.d(TAG, "like current song " + mf.getTitle());
                mf.isLiked = true;
                sendEvent(mf, mp.getCurrentPosition(), ListeningEvent.ListeningEventTypes.LIKE);
            }
        }
    }

    /**
     * Unlike likeCurrent, the in-memory flag is not changed here; updateMainDb clears it once the
     * server answers, or once sending fails and the event is stored.
     */
    public void dislikeCurrent() {
        MediaPlayerWrapper mp = PlayerService.getSharedService().getMp();
        if (mp == null)
            return;
        if (mp.isLastSong() || PlayerService.getSharedService().getCurrentState() == RemoteControlClient.PLAYSTATE_PLAYING) {
            MusicFeed mf = App.getPlayerController().getSelectedItem();
            if (mf != null) {
                sendEvent(mf, mp.getCurrentPosition(), ListeningEvent.ListeningEventTypes.DISLIKE);
            }
        }
    }

    public void sendEvent(MusicFeed song, long currentPosition, long duration) {
        double playedPart = 0;
        // The part of the song played: position 40000 of duration 200000 gives 0.2, not above
        // PLAYED_BARRIER, so SKIP. A zero duration leaves playedPart at 0 and yields SKIP.
        if (duration != 0) playedPart = (double) currentPosition / duration;
        final ListeningEvent.ListeningEventTypes type = playedPart > PLAYED_BARRIER ? ListeningEvent.ListeningEventTypes.PLAYED : ListeningEvent.ListeningEventTypes.SKIP;
        sendEvent(song, currentPosition, type);
    }

    /**
     * Builds a new event from the song's feed and song IDs, the current music context as a string
     * and the position, and sends it as new, so the local tables are updated afterwards.
     */
    public void sendEvent(MusicFeed song, long currentPosition, ListeningEvent.ListeningEventTypes type) {
        ListeningEvent event = new ListeningEvent(type, song.feedID, song.songID, MusicContext.getCurrent().toString(), currentPosition);
        postNewEvent(event, true, song);
    }

    /**
     * Reads the cursor's current row right away, before the task is posted, so the caller may move
     * the cursor on at once. The event counts as stored and carries no song, which is fine because
     * only new events ever reach updateMainDb.
     */
    public void sendEvent(Cursor cr) {
        ListeningEvent event = ListeningEvent.fromCursor(cr);
        postNewEvent(event, false, null);
    }

    /**
     * Each event becomes its own task, so events are sent one by one in the order they were
     * posted.
     */
    private void postNewEvent(ListeningEvent event, boolean isNewEvent, MusicFeed song) {
        if (null == taskHandler) {
            taskHandler = new Handler();
        }
        taskHandler.post(new SendEventTask(event, isNewEvent, song));
    }

    /**
     * Holds one event until its Handler turn comes. mSong is null only for stored events, and
     * those never use it.
     */
    private class SendEventTask implements Runnable {

        private ListeningEvent event;
        private boolean isNewEvent;
        private MusicFeed mSong;

        public SendEventTask(ListeningEvent event, boolean isNewEvent, MusicFeed song) {
            this.event = event;
            this.isNewEvent = isNewEvent;
           mSong = song;
        }

        @Override
        public void run() {
            RequestUtil.MusicFeed.withTag(TAG)
                    .listeningEvent(ListeningEvent.enumToString(event.type), event.songID, event.feedID,
                            event.context, event.position, new ConnectionCallback<JsonObject>() {

                        @Override
                        public void success(JsonObject responseEntity) {
                            L.d(TAG, "success " + responseEntity);

                            // The row is deleted by the _id read from the cursor, so only the
                            // event that was just sent is removed.
                            if (!isNewEvent) {
                                // delete event from db after successful sending
                                context.getContentResolver().delete(Tables.ListeningEventsColumns.CONTENT_URI, "_id=?",
                                        new String[]{String.valueOf(event._id)});
                            } else {
                                //manage main music feed table
                                updateMainDb();
                            }
                        }

                        @Override
                        public void error(String errorCode) {
                            L.d(TAG, "error " + errorCode);
                            // save event for future sending
                            if (isNewEvent) {
                                context.getContentResolver().insert(Tables.ListeningEventsColumns.CONTENT_URI, event.toContentValues());

                                //manage main music feed table
                                updateMainDb();
                            }
                        }
                    });
        }

        /**
         * Only LIKE and DISLIKE change the tables; PLAYED and SKIP events leave them as they are.
         * The same song values update the favorites row only when the song is marked favorite,
         * matched on song_id.
         */
        private void updateMainDb() {
            if (event.type == ListeningEvent.ListeningEventTypes.LIKE) {
                mSong.listeningType = MusicFeed.LISTENING_EVENT_LIKE;
                mSong.isLiked = true;

                context.getContentResolver().update(Tables.MusicFeedColumns.CONTENT_URI, mSong.toContentValues(), "song_id=?", new String[]{mSong.songID});
                if (mSong.isFavorite){
                    context.getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, mSong.toContentValues(), "song_id=?", new String[]{mSong.songID});
                }
            } else if (event.type == ListeningEvent.ListeningEventTypes.DISLIKE) {
                mSong.listeningType = MusicFeed.LISTENING_EVENT_DISLIKE;
                mSong.isLiked = false;

                // A disliked song is removed from the music feed table, not just updated, while a
                // favorites row for it is kept and updated.
                context.getContentResolver().delete(Tables.MusicFeedColumns.CONTENT_URI, "song_id=?", new String[]{mSong.songID});
                if (mSong.isFavorite){
                    context.getContentResolver().update(Tables.FavoritesColumns.CONTENT_URI, mSong.toContentValues(), "song_id=?", new String[]{mSong.songID});
                }
            }
        }
    }

}
