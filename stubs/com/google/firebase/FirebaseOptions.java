// Stand-in for the Firebase SDK's options, which no registry serves here. No Firebase configuration
// is bundled, so fromResource gives null (the app then skips Firebase); the builder keeps nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
    public static FirebaseOptions fromResource(Context context) {
        return null;
    }

    public static class Builder {
        public Builder(FirebaseOptions options) {
        }

        public Builder setGcmSenderId(String senderId) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
