package ru.draralix.playercore;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen and remote controls of the player, through android.media.RemoteControlClient.
 */
public class RemoteControlClientCompat {
    final RemoteControlClient mClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mClient = new RemoteControlClient(mediaButtonIntent);
    }

    public void setTransportControlFlags(int flags) {
        mClient.setTransportControlFlags(flags);
    }

    public void setPlaybackState(int state) {
        mClient.setPlaybackState(state);
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
    }

    public static class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            mEditor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        /**
         * The client recycles the artwork it held when new artwork is applied, so it gets a copy
         * and the caller's bitmap stays drawable.
         */
        public MetadataEditorCompat putBitmap(Bitmap artwork) {
            mEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork.copy(artwork.getConfig(), false));
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
