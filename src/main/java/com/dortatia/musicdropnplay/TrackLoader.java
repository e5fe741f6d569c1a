package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.util.EventLogger;

/**
 * Loads the next track through the service, then logs an event against the service
 * context.
 */
final class TrackLoader implements Runnable {
    private LocalService service;
    private AutoPromptState next;
    private IdleState fallback;

    TrackLoader(LocalService service, AutoPromptState next, IdleState fallback) {
        this.service = service;
        this.next = next;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        this.service.loadTrack(this.next, this.fallback);
        EventLogger.log(this.service.context, "", "");
    }
}
