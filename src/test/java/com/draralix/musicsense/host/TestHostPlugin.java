package com.draralix.musicsense.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The host's part, not the app's, run before each test builds the App:
 * - the backend: the stub server on a loopback port, and the settings that point the app at it (set before
 *   RequestUtil first loads, which reads its base URL once);
 * - a fresh process: on a device each start of the app is a new process, so library singletons start empty.
 *   Robolectric runs every test in one process, so the singletons that App.onCreate and the screens set up
 *   again (Picasso's, EventBus's default bus) are cleared.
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
        if (sAppCreated) {
            clear("com.squareup.picasso.Picasso", "singleton");
            clear("de.greenrobot.event.EventBus", "defaultInstance");
        }
        sAppCreated = true;
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
