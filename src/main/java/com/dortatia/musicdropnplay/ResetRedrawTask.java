/*
 * Reads the service's playbackListener when it runs, not when it was posted, and passes the
 * owner's index only if that listener also implements PositionListener.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.ServiceListener;

/** On the UI thread after a playback reset: the client redraws at the reset position. */
final class ResetRedrawTask implements Runnable {
    private DeferredAction action;

    ResetRedrawTask(DeferredAction action) {
        this.action = action;
    }

    @Override
    public final void run() {
        ServiceListener listener = this.action.owner.service.playbackListener;
        // A listener without position callbacks is skipped, so the reset then causes no redraw.
        if (listener instanceof PositionListener) {
            ((PositionListener) listener).onPositionChanged(this.action.owner.index);
        }
    }
}
