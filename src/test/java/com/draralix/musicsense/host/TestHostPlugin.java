package com.draralix.musicsense.host;

import com.draralix.musicsense.App;
import com.draralix.musicsense.playercontroller.PlayerController;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * The host's part, not the app's, run before each test builds the App:
 * - the backend: the stub server on a loopback port, and the settings that point the app at it (set before
 *   RequestUtil first loads, which reads its base URL once);
 * - the user agent that Android sets as the http.agent property, which the app sends with most requests;
 * - the platform player's knowledge of a source (under Robolectric it plays one only once its media info is
 *   set): each stream or file plays for 200 s;
 * - a fresh process: on a device each start of the app is a new process, so library singletons start empty.
 *   Robolectric runs every test in one process, so the singletons that App.onCreate and the screens set up
 *   again (Picasso's, EventBus's default bus, FileProvider's roots) and the app's own process-wide state are set
 *   back.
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        if (sAppCreated) {
            // the previous process's background work ends with it: the periodic favourites sync and the
            // request threads (what they still hold is left behind)
            App.getFavoritesSyncService().stop();
            set("com.draralix.musicsense.api.ConnectionPool", "sInstance", null);
            set("com.squareup.picasso.Picasso", "singleton", null);
            set("de.greenrobot.event.EventBus", "defaultInstance", null);
            set("com.draralix.musicsense.download.DownloadService", "downloadService", null);
            set("com.draralix.musicsense.services.ListeningEventUploadService", "mIsRunning", new AtomicBoolean(false));
            set("com.draralix.musicsense.playercontroller.PlayerController", "mPlayingStatus",
                    PlayerController.PLAYING_FROM_QUEUE);
            set("ru.draralix.playercore.PlayerService", "sService", null);
            set("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
        }
        sAppCreated = true;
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
