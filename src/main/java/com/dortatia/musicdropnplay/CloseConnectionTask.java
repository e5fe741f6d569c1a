package com.dortatia.musicdropnplay;

/** On the UI thread: hands the service's playlist to the listener that asked for it. */
final class CloseConnectionTask implements Runnable {
    private EventDispatch dispatch;

    CloseConnectionTask(EventDispatch dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public final void run() {
        this.dispatch.listener.onLoaded(this.dispatch.service.playlist.getResult());
    }
}
