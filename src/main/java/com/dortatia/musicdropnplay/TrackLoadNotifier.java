package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaybackListener;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.util.EventLogger;

/**
 * Like TrackLoader, but also hands the load result to the playback listener when one is set.
 */
final class TrackLoadNotifier implements Runnable {
    private LocalService service;
    private AutoPromptState item;
    private IdleState queue;

    TrackLoadNotifier(LocalService service, AutoPromptState item, IdleState queue) {
        this.service = service;
        this.item = item;
        this.queue = queue;
    }

    @Override
    public final void run() {
        Object[] result = this.service.loadTrack(this.item, this.queue);
        EventLogger.log(this.service.context, "", "");
        // The result is read as an entry at index 0 and a Long at index 1, so loadTrack must
        // return that shape.
        if (this.service.playbackListener != null) {
            ((PlaybackListener) this.service.playbackListener).onTrackReady((PlaylistEntry) result[0], (Long) result[1]);
        }
    }
}
