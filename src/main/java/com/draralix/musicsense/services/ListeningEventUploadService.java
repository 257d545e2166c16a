/*
 * Resends every listening event stored in the events table, running in the background as an
 * IntentService. startSendingStoredEvents starts the service only when a static flag says it is
 * not already running, and onDestroy clears that flag. Each row is passed to a
 * ListeningEventSender, which deletes it once the server accepts it.
 */
package com.draralix.musicsense.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.draralix.musicsense.db.Tables;

import java.util.concurrent.atomic.AtomicBoolean;

public class ListeningEventUploadService extends IntentService {

    private static final String ACTION_SEND_STORED_EVENTS = "com.example.player.services.action.SEND_STORED_LISTENINGEVENTS";
    private final static String TAG = ListeningEventUploadService.class.getSimpleName();
    /**
     * Static, so it is shared by all callers in the process. It is set before the service starts
     * and reset in onDestroy, so repeated calls during one run start nothing new.
     */
    private static AtomicBoolean mIsRunning = new AtomicBoolean(false);

    public static void startSendingStoredEvents(Context context) {
        if (!mIsRunning.get()) {
            mIsRunning.set(true);
            Intent intent = new Intent(context, ListeningEventUploadService.class);
            intent.setAction(ACTION_SEND_STORED_EVENTS);
            context.startService(intent);
        }
    }

    public ListeningEventUploadService() {
        super("ListeningEventUploadService");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsRunning.set(false);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_STORED_EVENTS.equals(action)) {
                handleEventsUploadingRequest();
            }
        }
    }

    private void handleEventsUploadingRequest() {
        Log.d(TAG, "handle uploading request");
        Cursor cr = getContentResolver().query(Tables.ListeningEventsColumns.CONTENT_URI, null, null, null, null);
        // A missing cursor or an empty table ends the run at once, with nothing sent.
        if (cr == null || cr.getCount() == 0) return;
        cr.moveToFirst();
        ListeningEventSender eventSender = new ListeningEventSender(getApplicationContext());
        // The loop counts rows instead of checking moveToNext; sendEvent copies each row before
        // the cursor advances.
        for (int i = 0; i < cr.getCount(); i++) {
            eventSender.sendEvent(cr);
            cr.moveToNext();
        }
    }
}
