/*
 * Routes hardware media-button presses to LocalService. register makes this class the audio
 * manager's media-button receiver, and onReceive maps each key-down event to one of the service's
 * play, replay, next, previous or stop commands. Both methods reach the service through
 * LocalService.getInstance. register uses the instance directly, so it needs the service to exist,
 * while onReceive drops events when there is no service.
 */
package com.dortatia.musicdropnplay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/** The media buttons: each press of a key goes to the service's command for it. */
public final class RemoteControlReceiver extends BroadcastReceiver {

    /** Makes this receiver the one that gets the media buttons. */
    static void register() {
        LocalService service = LocalService.getInstance();
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(service, RemoteControlReceiver.class));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The key event arrives as a parcelable extra; an intent without one yields null and is
        // ignored below.
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        LocalService service = LocalService.getInstance();
        // One command per press, with the service running
        if (service == null || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // The headset hook maps to replay, not to play/pause, and any key not listed falls to
        // default and is ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                service.onPlayCommand();
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                service.onReplayCommand();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.onNextCommand();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.onPreviousCommand();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.onStopCommand();
                break;
            default:
                break;
        }
    }
}
