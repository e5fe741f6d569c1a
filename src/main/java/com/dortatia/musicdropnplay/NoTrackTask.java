/*
 * Posts a LogAndDispatch wrapping this task onto the service's handler, so the no-track report is
 * dispatched on that handler's thread.
 */
package com.dortatia.musicdropnplay;

/** Posted when no track can be loaded: the client is told through LogAndDispatch. */
final class NoTrackTask implements Runnable {
    final LocalService service;

    NoTrackTask(LocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.handler.post(new LogAndDispatch(this));
    }
}
