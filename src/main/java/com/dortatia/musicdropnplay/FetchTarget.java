/*
 * Adapts the Fetcher's PlaylistCallback to the playlist player. Found tracks and status codes go
 * to LocalService.proxy, and the end of the fetch goes to its current state.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.player.PlaylistCallback;

/** The Fetcher's results, handed to the playlist player on the service thread. */
final class FetchTarget implements PlaylistCallback {
    private LocalService service;

    FetchTarget(LocalService service) {
        this.service = service;
    }

    @Override
    public final void addTrack(Track track) {
        this.service.proxy.onTrackUpdate(track);
    }

    @Override
    public final void setTrackStatus(String url, int status) {
        this.service.proxy.onPlaybackEvent(url, status);
    }

    @Override
    public final void finish() {
        // The end goes to whichever state is current, so what a finished fetch does depends on
        // that state.
        this.service.proxy.getState().onFetchDone();
    }
}
