/*
 * Clears the playlist's current entry, then hands a DeferredAction to the service; name and index
 * stay on this task for the tasks that follow.
 */
package com.dortatia.musicdropnplay;

final class PlaybackResetTask implements Runnable {
    final LocalService service;
    final String name;
    final int index;

    PlaybackResetTask(LocalService service, String name, int index) {
        this.service = service;
        this.name = name;
        this.index = index;
    }

    @Override
    public final void run() {
        this.service.playlist.setCurrent(null);
        this.service.runDeferred(new DeferredAction(this));
    }
}
