package ru.draralix.playercore;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the AudioManager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.mClient);
    }

    /**
     * client is null when no song was ever selected, and then nothing is registered.
     */
    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        if (client != null) {
            audioManager.unregisterRemoteControlClient(client.mClient);
        }
    }
}
