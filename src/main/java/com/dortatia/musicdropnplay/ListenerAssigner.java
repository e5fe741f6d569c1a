/*
 * Installs a ServiceListener as the service's playback listener when run; tasks such as
 * RunThenNotify check that field for null before calling it.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.ServiceListener;

final class ListenerAssigner implements Runnable {
    private LocalService service;
    private ServiceListener listener;

    ListenerAssigner(LocalService service, ServiceListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.service.playbackListener = this.listener;
    }
}
