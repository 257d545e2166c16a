package ru.draralix.playercore;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.draralix.musicsense.App;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import ru.draralix.android.FFmpegMediaPlayer;
import ru.draralix.playerUtils.PlayerUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player jobs through PlayerController and the shared PlayerService, joined as the app joins
 * them: the service is created (as BaseActivity's start makes it) and the controller activated.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private ServiceController<PlayerService> serviceController;
    private PlayerService service;
    private PlayerController controller;
    private final ArrayList<MusicFeed> songs = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    /**
     * Records what the controller relays to the player screen.
     */
    private static class Recorder implements PlayerControllerCallback {
        MusicFeed song;
        boolean playing;
        int buffered;

        public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite) { }
        public void onSongChanged(MusicFeed song, int position) { this.song = song; }
        public void onPlayerPrepared() { }
        public void onStateChanged(boolean isPlaying) { playing = isPlaying; }
        public void onSongPreparing() { }
        public void onSongPrepared() { }
        public void mediaPlayerChanged(FFmpegMediaPlayer mp) { }
        public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) { buffered = percent; }
    }

    @Before
    public void setUp() {
        for (int i = 1; i <= 3; i++) {
            MusicFeed song = MusicFeed.emptySong();
            song.songID = "song" + i;
            song.trackID = "track" + i;
            song.title = "Title " + i;
            song.artist = "Artist " + i;
            songs.add(song);
        }
        serviceController = TestSession.startPlayer();
        service = serviceController.get();
        controller = App.getPlayerController();
        controller.activate(null);
        controller.addCallback(recorder);
        // A song page plays its own list, as PlayerFragment's screens hand it over.
        controller.setSongsList(songs);
        controller.playSong(songs.get(0), 0, PlayerController.PLAYING_FROM_SONG_PAGE);
        idle();
    }

    /**
     * Ends the service, as the system does when it stops, so no test meets another's.
     */
    @After
    public void tearDown() {
        serviceController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notificationAction(String action) {
        serviceController.withIntent(new Intent(service, PlayerService.class).setAction(action)).startCommand(0, 1);
        idle();
    }

    @Test
    public void playAndPause() {
        assertSame(service, PlayerService.getSharedService());
        assertEquals("song1", controller.getSelectedItem().songID);
        assertTrue(controller.isPlaying());
        assertTrue(recorder.playing);
        assertTrue(service.getMp().isPlaying());

        controller.togglePlayPause();
        assertFalse(controller.isPlaying());
        assertFalse(recorder.playing);
        assertFalse(service.getMp().isPlaying());

        controller.togglePlayPause();
        assertTrue(service.getMp().isPlaying());
    }

    @Test
    public void next() {
        controller.playNext();
        idle();
        assertEquals("song2", controller.getSelectedItem().songID);
        assertEquals("song2", recorder.song.songID);
        assertEquals(1, service.getSelectedPosition());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void seekWithinTheBufferedPart() {
        // The platform reports half of the stream buffered; the controller relays it.
        service.onBufferingUpdate(service.getMp(), 50);
        assertEquals(50, recorder.buffered);

        // As PlayerFragment.onStopTrackingTouch: the arc at 40% is inside the buffered part.
        FFmpegMediaPlayer mp = PlayerService.getSharedService().getMp();
        mp.seekTo(new PlayerUtilities().progressToTimer(40, mp.getDuration()));
        idle();
        assertEquals(80000, mp.getCurrentPosition());
    }

    @Test
    public void likeAndDislikeTheCurrentSong() {
        App.getEventSender().likeCurrent();
        assertTrue(controller.getSelectedItem().isLiked);

        // As PlayerFragment.dislikeSong: the dislike is sent and the player skips on.
        App.getEventSender().dislikeCurrent();
        controller.playNext();
        idle();
        assertEquals("song2", controller.getSelectedItem().songID);
    }

    @Test
    public void notificationActions() {
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        notificationAction("action_play_pause");
        assertFalse(controller.isPlaying());
        assertFalse(recorder.playing);

        notificationAction("action_play_pause");
        assertTrue(controller.isPlaying());

        notificationAction("action_next");
        assertEquals("song2", recorder.song.songID);

        notificationAction("action_close");
        assertFalse(controller.isPlaying());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** The service has ended (a sign-out releases it) while the controller still holds it: a next song does not crash. */
    @Test
    public void nextAfterTheServiceEnded() {
        serviceController.destroy();
        controller.playNext();
        serviceController = TestSession.startPlayer();
    }
}
