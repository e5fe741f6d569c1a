/*
 * Timer task that, when the timer fires, runs the task stored in its owner's TimerHolder.
 */
package com.dortatia.musicdropnplay;

import java.util.TimerTask;

final class HolderTimerTask extends TimerTask {
    private TimerHolderTask owner;

    HolderTimerTask(TimerHolderTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.holder.task.run();
    }
}
