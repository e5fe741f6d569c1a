/*
 * Schedules a ScheduleTask on a new Timer after the stored delay in ms, then posts a TimerHolder
 * holding that task and this one if a handler was given.
 */
package com.dortatia.musicdropnplay;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

final class DelayedTimerTask extends TimerTask {
    final LocalService service;
    private long delay;
    private Handler handler;

    DelayedTimerTask(LocalService service, long delay, Handler handler) {
        this.service = service;
        this.delay = delay;
        this.handler = handler;
    }

    @Override
    public final void run() {
        TimerTask scheduleTask = new ScheduleTask(this);
        // Each run creates its own Timer and so its own background thread.
        new Timer().schedule(scheduleTask, this.delay);
        // With a null handler the task is still scheduled; only the TimerHolder hand-off is
        // skipped.
        if (this.handler != null) {
            this.handler.post(new TimerHolder(this, scheduleTask, this));
        }
    }
}
