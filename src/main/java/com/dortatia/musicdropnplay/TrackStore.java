/*
 * Does two jobs on the service thread. It keeps a map of tags by track key, which getCache hands
 * out for callers to fill and read. It also keeps a one-slot record of the PlayerState that waits
 * for the current prompt: expect sets the slot, waitsFor compares against it, and record empties
 * it before forwarding. A second report for the same prompt therefore finds null.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.playlist.state.PlayerState;

import java.util.HashMap;
import java.util.Map;

/**
 * The tags heard for each track, and the end report of the spoken prompt. PromptPlayer's guards
 * may report one prompt twice; only the first report of a prompt reaches the playlist player, and
 * only while the state that started the prompt is still current. Used on the service thread.
 */
final class TrackStore {
    private LocalService service;
    private final Map<String, Track> cache = new HashMap<String, Track>();
    /** The playlist state that waits for the prompt's end; null once it was told. */
    private PlayerState waiting = null;

    TrackStore(LocalService service) {
        this.service = service;
    }

    /** A prompt starts for state. */
    final void expect(PlayerState state) {
        this.waiting = state;
    }

    /** Whether a prompt plays for state. */
    final boolean waitsFor(PlayerState state) {
        return this.waiting == state;
    }

    /** The prompt at path ended (code 1) or failed. */
    final void record(String path, int code) {
        PlayerState state = this.waiting;
        this.waiting = null;
        // The report is forwarded only when the waiting state is still the proxy's state; if the
        // proxy has moved to another state, the report is dropped.
        if (state != null && state == this.service.proxy.getState()) {
            this.service.proxy.onPlaybackEvent(path, code);
        }
    }

    /** Tags by track key. */
    final Map<String, Track> getCache() {
        return this.cache;
    }
}
