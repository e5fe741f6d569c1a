/*
 * Once the service reports ready, registers the binder's controller as the service's listener. It
 * then posts a task to the service handler that reads the queue's shuffle flag there and sends it
 * back out through runAsync as a ShuffleApplier.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.ReadyCallback;

/** Once the service is ready, the controller becomes its client and shows its shuffle setting. */
final class ServiceBindTask implements ReadyCallback {
    private ServiceListenerBinder binder;

    ServiceBindTask(ServiceListenerBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onReady() {
        LocalService service = LocalService.getInstance();
        service.setListener(this.binder.controller);
        // The window shows the service's shuffle setting, read on the service thread.
        service.handler.post(() -> LocalService.runAsync(new ShuffleApplier(this.binder, service.queue.isShuffle()), null));
    }
}
