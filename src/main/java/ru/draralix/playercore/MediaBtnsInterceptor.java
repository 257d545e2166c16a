package ru.draralix.playercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, Bluetooth) that PlayerCorePreLollipop registers it for and
 * passes each press to the running PlayerService.
 */
public class MediaBtnsInterceptor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlayerService service = PlayerService.getSharedService();
        // Each press arrives as a down and an up event; only the down one acts.
        if (service == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                service.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.onPlayerStart();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.onPlayerPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.playPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.requestStop();
                break;
        }
    }
}
