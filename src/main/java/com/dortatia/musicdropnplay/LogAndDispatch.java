/*
 * Logs an event with empty strings against the service context, then queues a NullTrackNotifier
 * that reports to the playback listener that no track is ready.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.util.EventLogger;

final class LogAndDispatch implements Runnable {
    final NoTrackTask holder;

    LogAndDispatch(NoTrackTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        EventLogger.log(this.holder.service.context, "", "");
        LocalService.runAsync(new NullTrackNotifier(this), null);
    }
}
