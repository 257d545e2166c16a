// Stand-in for the Firebase SDK's app entry point, which no registry serves here. Initializing does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return new FirebaseApp();
    }
}
