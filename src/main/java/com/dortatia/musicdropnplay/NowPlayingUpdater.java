/*
 * Publishes the playlist result to MainHost's static field, then, for a current entry, stores the
 * position, logs the title as now playing and updates the widget with artist and album only while
 * the entry is playing.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.util.EventLogger;
import com.dortatia.musicdropnplay.widget.Widget;

final class NowPlayingUpdater implements Runnable {
    private LocalService service;
    private int position;

    NowPlayingUpdater(LocalService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public final void run() {
        PlaylistEntry current = this.service.playlist.getCurrent();
        // Runs before the null check, so the shared result is updated even when there is no
        // current entry.
        MainHost.currentPlaylist = this.service.playlist.getResult();
        if (current != null) {
            current.setPosition(this.position);
            EventLogger.log(this.service.context, "now playing", current.getTitle());
            if (current.isPlaying()) {
                Widget.update(this.service.context, current.getArtist(), current.getAlbum());
            }
        }
    }
}
