/*
 * Posted once a spoken prompt is prepared: it clears the listener's first flag and schedules the
 * listener's callback on the service handler after PLAY_TIMEOUT.
 */
package com.dortatia.musicdropnplay;

final class PreparedTask implements Runnable {
    /** Longer than any spoken prompt: a prompt still playing by then is released and reported. */
    private static final long PLAY_TIMEOUT = 30000;
    private PreparedListener listener;

    PreparedTask(PreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Prepared in time, so the prepare guard is disarmed and the play guard takes over.
        this.listener.flags[0] = Boolean.FALSE;
        // The callback fires 30 s later unless it is removed from the handler before then.
        this.listener.owner.service.handler.postDelayed(this.listener.callback, PLAY_TIMEOUT);
    }
}
