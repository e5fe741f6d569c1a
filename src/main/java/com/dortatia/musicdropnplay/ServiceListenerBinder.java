/*
 * Binds to the service singleton with a ServiceBindTask that holds this binder, and through it the
 * host controller.
 */
package com.dortatia.musicdropnplay;

final class ServiceListenerBinder implements Runnable {
    final MainHost controller;
    private MusicDropNPlayActivity activity;

    ServiceListenerBinder(MainHost controller, MusicDropNPlayActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LocalService.getInstance().bind(new ServiceBindTask(this));
    }
}
