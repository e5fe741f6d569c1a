/*
 * Loads a track through the service with the next and fallback states, logs an event, then passes
 * the result to the playback listener if one is set.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaybackListener;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.util.EventLogger;

final class TrackLoadNotifier implements Runnable {
    private LocalService service;
    private AutoPromptState next;
    private IdleState fallback;

    TrackLoadNotifier(LocalService service, AutoPromptState next, IdleState fallback) {
        this.service = service;
        this.next = next;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        // The result is read as an entry at index 0 and a Long at index 1, e.g. {entry, 0L}; both
        // are cast unchecked, so loadTrack must return that layout.
        Object[] result = this.service.loadTrack(this.next, this.fallback);
        EventLogger.log(this.service.context, "", "");
        if (this.service.playbackListener != null) {
            ((PlaybackListener) this.service.playbackListener).onTrackReady((PlaylistEntry) result[0], (Long) result[1]);
        }
    }
}
