package com.draralix.musicsense.host;

import com.draralix.musicsense.playercontroller.PlayerController;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * The host's part, not the app's, run before each test builds the App:
 * - the backend: the stub server on a loopback port, and the settings that point the app at it (set before
 *   RequestUtil first loads, which reads its base URL once);
 * - the user agent that Android sets as the http.agent property, which the app sends with most requests;
 * - the platform player's knowledge of each stream of the server's catalogue (under Robolectric it plays a
 *   source only once its media info is set);
 * - a fresh process: on a device each start of the app is a new process, so library singletons start empty.
 *   Robolectric runs every test in one process, so the singletons that App.onCreate and the screens set up
 *   again (Picasso's, EventBus's default bus) and the app's own process-wide state are set back.
 */
public class TestHostPlugin implements TestEnvironmentLifecyclePlugin {
    /** Per sandbox: before the first App of a sandbox nothing is set up yet (nor may be loaded this early). */
    private static boolean sAppCreated;

    @Override
    public void onSetupApplicationState() {
        try {
            StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("musicsense.api", StubServer.baseUrl());
        System.setProperty("musicsense.stream", StubServer.streamUrl());
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        playable();
        if (sAppCreated) {
            set("com.squareup.picasso.Picasso", "singleton", null);
            set("de.greenrobot.event.EventBus", "defaultInstance", null);
            set("com.draralix.musicsense.download.DownloadService", "downloadService", null);
            set("com.draralix.musicsense.services.ListeningEventUploadService", "mIsRunning", new AtomicBoolean(false));
            set("com.draralix.musicsense.playercontroller.PlayerController", "mPlayingStatus",
                    PlayerController.PLAYING_FROM_QUEUE);
            set("ru.draralix.playercore.PlayerService", "sService", null);
        }
        sAppCreated = true;
    }

    private static void playable() {
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/stubserver/catalogue.tsv"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] song = line.split("\t");
                if (!line.startsWith("#") && song.length > 6) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.streamUrl() + song[1]),
                            new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[6]) * 1000, 0));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
