/*
 * When its Timer fires, it pauses playback through the owner's service with setPaused(true);
 * nothing here resumes it.
 */
package com.dortatia.musicdropnplay;

import java.util.TimerTask;

/** The timed job of DelayedTimerTask, a sleep timer: the playback is paused. */
final class ScheduleTask extends TimerTask {
    private DelayedTimerTask owner;

    ScheduleTask(DelayedTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.service.setPaused(true);
    }
}
