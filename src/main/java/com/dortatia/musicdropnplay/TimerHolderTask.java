/*
 * Cancels the holder's Timer, then schedules a HolderTimerTask on a new Timer 5000 ms later, which
 * runs the holder's task.
 */
package com.dortatia.musicdropnplay;

import java.util.Timer;
import java.util.TimerTask;

final class TimerHolderTask extends TimerTask {
    final TimerHolder holder;

    TimerHolderTask(TimerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.timer.cancel();
        new Timer().schedule(new HolderTimerTask(this), 5000);
    }
}
