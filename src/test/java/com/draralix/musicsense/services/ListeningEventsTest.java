package com.draralix.musicsense.services;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.draralix.musicsense.App;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.favorites.FavoritesJobsTest;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.draralix.playercore.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listening events the server refuses are kept in ListeningEvents and sent again when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class ListeningEventsTest {

    /** The kept events' types, by song (the two request threads may store them in either order). */
    private static List<String> kept() {
        List<String> types = new ArrayList<>();
        try (Cursor c = App.get().getContentResolver().query(Tables.ListeningEventsColumns.CONTENT_URI, null, null, null, "song_id")) {
            while (c.moveToNext()) types.add(c.getString(c.getColumnIndex("type")));
        }
        return types;
    }

    /** Listens to the current song for ms, then goes on to the next, as the player's next button does. */
    private static void listenThenNext(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        App.getPlayerController().playNext();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedEventsAreKeptAsPlayedOrSkipAndResentWhenTheNetworkReturns() throws Exception {
        ArrayList<MusicFeed> songs = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            MusicFeed song = MusicFeed.emptySong();
            song.songID = "s1" + i;
            song.trackID = "t101" + i;
            song.feedID = "f-events";
            songs.add(song);
        }
        ServiceController<PlayerService> player = TestSession.startPlayer();
        PlayerController controller = App.getPlayerController();
        controller.activate(null);
        controller.setSongsList(songs);
        controller.playSong(songs.get(0), 0, PlayerController.PLAYING_FROM_SONG_PAGE);
        shadowOf(Looper.getMainLooper()).idle();

        // not signed in: the server refuses every event, so each is kept
        listenThenNext(40000);   // a fifth of the song
        listenThenNext(160000);  // four fifths
        TestSession.await(() -> kept().size() == 2);
        assertEquals(Arrays.asList("SKIP", "PLAYED"), kept());

        // signed in and the network back: the receiver starts the upload; sent events leave the table
        TestSession.signIn("events@example.com", "secret");
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload;
        do {
            upload = shadowOf((Application) App.get()).getNextStartedService();
        } while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(ListeningEventUploadService.class.getName()));
        IntentServiceController<ListeningEventUploadService> uploader =
                Robolectric.buildIntentService(ListeningEventUploadService.class, upload).create().handleIntent();
        TestSession.await(() -> kept().isEmpty());

        // an event the server takes is not kept
        listenThenNext(1000);
        FavoritesJobsTest.awaitRequests();
        assertTrue(kept().isEmpty());
        uploader.destroy();
        player.destroy();
    }
}
