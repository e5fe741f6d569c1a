/*
 * Calls the stored ReadyCallback's onReady when run; the target is not null-checked, so it must be
 * set.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.ReadyCallback;

final class TargetRunner implements Runnable {
    private LocalService service;
    private ReadyCallback target;

    TargetRunner(LocalService service, ReadyCallback target) {
        this.service = service;
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.onReady();
    }
}
