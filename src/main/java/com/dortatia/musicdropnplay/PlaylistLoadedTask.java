/*
 * Reads the service's playlist when run, not when posted, and hands that result to the listener
 * held by the dispatch.
 */
package com.dortatia.musicdropnplay;

/** On the UI thread: hands the service's playlist to the listener that asked for it. */
final class PlaylistLoadedTask implements Runnable {
    private EventDispatch dispatch;

    PlaylistLoadedTask(EventDispatch dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public final void run() {
        this.dispatch.listener.onLoaded(this.dispatch.service.playlist.getResult());
    }
}
