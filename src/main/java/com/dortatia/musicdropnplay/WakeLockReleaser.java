/*
 * Releases the wake lock held in MainHost's static field and sets the field to null, so that later
 * readers of MainHost.wakeLock see no holder.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.util.WakeLockHolder;

final class WakeLockReleaser implements Runnable {
    private LocalService service;

    WakeLockReleaser(LocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        WakeLockHolder wakeLockHolder = MainHost.wakeLock;
        // Only a held lock is released and cleared; an unheld holder stays assigned on MainHost.
        if (wakeLockHolder != null && wakeLockHolder.isLocked()) {
            wakeLockHolder.release();
            MainHost.wakeLock = null;
        }
    }
}
