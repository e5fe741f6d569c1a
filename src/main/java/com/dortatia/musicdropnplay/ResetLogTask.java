/*
 * Writes one log line for a playback reset, labelled "playback reset" with the owner's name and
 * index, e.g. "name #3" for index 3.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.util.EventLogger;

/** With no UI, a playback reset is only logged. */
final class ResetLogTask implements Runnable {
    private DeferredAction action;

    ResetLogTask(DeferredAction action) {
        this.action = action;
    }

    @Override
    public final void run() {
        EventLogger.log(this.action.owner.service.context, "playback reset", this.action.owner.name + " #" + this.action.owner.index);
    }
}
