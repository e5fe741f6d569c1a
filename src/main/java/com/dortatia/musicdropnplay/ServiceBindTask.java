package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.ReadyCallback;

/** Once the service is ready, the controller becomes its client. */
final class ServiceBindTask implements ReadyCallback {
    private ServiceListenerBinder binder;

    ServiceBindTask(ServiceListenerBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onReady() {
        LocalService.getInstance().setListener(this.binder.controller);
    }
}
