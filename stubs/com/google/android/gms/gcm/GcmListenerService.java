// Stand-in for the GCM listener service of Google Play services, which no registry serves here.
// The host that would deliver push messages is absent, so onMessageReceived is never called by it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
