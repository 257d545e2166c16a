package com.draralix.musicsense.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The host's part, not the app's: on a device each start of the app is a new process, so library singletons
 * start empty. Robolectric runs every test in one process; before each test builds the App, this clears the
 * singletons that App.onCreate and the screens set up again (Picasso's, EventBus's default bus).
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {
    /** Per sandbox: before the first App of a sandbox nothing is set up yet (nor may be loaded this early). */
    private static boolean sAppCreated;

    @Override
    public void onSetupApplicationState() {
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
