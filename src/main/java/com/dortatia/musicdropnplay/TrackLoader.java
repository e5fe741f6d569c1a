package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.util.EventLogger;

/**
 * Loads the item into the queue through the service, then logs an event against the service
 * context.
 */
final class TrackLoader implements Runnable {
    private LocalService service;
    private AutoPromptState item;
    private IdleState queue;

    TrackLoader(LocalService service, AutoPromptState item, IdleState queue) {
        this.service = service;
        this.item = item;
        this.queue = queue;
    }

    @Override
    public final void run() {
        this.service.loadTrack(this.item, this.queue);
        EventLogger.log(this.service.context, "", "");
    }
}
