/*
 * Calls onTrackReady with a null entry and 0 on the service's playback listener, cast to
 * PlaybackListener, and does nothing when no listener is set.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaybackListener;

final class NullTrackNotifier implements Runnable {
    private LogAndDispatch task;

    NullTrackNotifier(LogAndDispatch task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.holder.service.playbackListener != null) {
            ((PlaybackListener) this.task.holder.service.playbackListener).onTrackReady(null, Long.valueOf(0L));
        }
    }
}
