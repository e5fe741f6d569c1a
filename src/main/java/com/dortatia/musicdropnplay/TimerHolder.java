/*
 * When run, creates a new Timer and schedules a TimerHolderTask over this holder with no delay.
 * The stored task and timer are then handled on that Timer's thread, not the caller's, and each
 * run starts its own Timer.
 */
package com.dortatia.musicdropnplay;

import java.util.Timer;
import java.util.TimerTask;

/** Keeps a timed task and the timer task that scheduled it; running it hands both to TimerHolderTask. */
final class TimerHolder implements Runnable {
    private DelayedTimerTask owner;
    final TimerTask task;
    final TimerTask timer;

    TimerHolder(DelayedTimerTask owner, TimerTask task, TimerTask timer) {
        this.owner = owner;
        this.task = task;
        this.timer = timer;
    }

    @Override
    public final void run() {
        new Timer().schedule(new TimerHolderTask(this), 0L);
    }
}
