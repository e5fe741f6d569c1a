/*
 * Calls the service's refresh when run, so a refresh can be queued as a Runnable.
 */
package com.dortatia.musicdropnplay;

final class ServiceRefresh implements Runnable {
    private LocalService service;

    ServiceRefresh(LocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.refresh();
    }
}
