/*
 * Supplies the notification's content on demand. getEntry reads the service's current entry at
 * each call and falls back to the placeholder entry given at construction, and getQueue exposes
 * the service's live play queue.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

/** What a connect shows in the notification: the current entry, or the app itself, and its place. */
final class NowPlaying {
    private LocalService service;
    private PlaylistEntry none;

    NowPlaying(LocalService service, PlaylistEntry none) {
        this.service = service;
        this.none = none;
    }

    final PlaylistEntry getEntry() {
        PlaylistEntry current = this.service.playlist.getCurrent();
        return current != null ? current : this.none;
    }

    final PlayQueue getQueue() {
        return this.service.queue;
    }
}
