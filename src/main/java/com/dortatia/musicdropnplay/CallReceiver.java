/*
 * Listens for phone-state broadcasts. When a call ends and the service is running, it asks the
 * playback service's thread to reclaim the media buttons.
 */
package com.dortatia.musicdropnplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Hears the phone state: after a call the media buttons are taken back for this app. */
public final class CallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        LocalService service = LocalService.getInstance();
        // Ringing, off-hook and a missing state extra all fail the equals test. With no running
        // service, nothing happens at all.
        if (service != null && TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            service.handler.post(new RemoteControlInitializer(this));
        }
    }
}
