/*
 * Gives the service's runnables access to its playback state: the current index, the position, the
 * worker handler and the prompt assets. Each is read from the service at call time.
 */
package com.dortatia.musicdropnplay;

import android.os.Handler;

import com.dortatia.musicdropnplay.util.MediaUtils;

/** What the service's runnables read of the playback: its place, position and helpers. */
final class PlaybackStore {
    private LocalService service;

    PlaybackStore(LocalService service) {
        this.service = service;
    }

    /** Run on the prompt's thread before it plays: the spoken prompts are copied if they are missing. */
    final void initialize() {
        MediaUtils.copyPromptAssets(this.service);
    }

    /** Place of the current entry in the play order, -1 when there is none. */
    final int getIndex() {
        return this.service.queue.getIndex();
    }

    /** A new play order over the service's playlist. */
    final PlayQueue getQueue() {
        // Each call builds a separate queue with shuffle off and its own order, unlike getIndex,
        // which reads the service's shared queue.
        return new PlayQueue(this.service.playlist.getResult());
    }

    /** The worker thread's handler, for the album-art cache. */
    final Handler getWorkerHandler() {
        return this.service.workerHandler;
    }

    /** Playback position in ms, -1 when nothing plays. */
    final int getPosition() {
        return this.service.player.getPosition();
    }
}
