/*
 * Clears the cache held by the service's track store when run, so the clearing can be queued as a
 * Runnable.
 */
package com.dortatia.musicdropnplay;

final class CacheCleanup implements Runnable {
    private LocalService service;

    CacheCleanup(LocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.tracks.getCache().clear();
    }
}
