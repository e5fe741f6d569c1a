/*
 * Drives the widget's progress display on the service handler: start stores the duration and posts
 * this ticker, each run sends the store's position and posts again one second later, and stop
 * clears the flag and removes pending posts.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.widget.Widget;

final class ProgressTicker implements Runnable {
    private int duration;
    private LocalService service;
    /**
     * Checked on each run, so a run already in progress when stop is called does nothing.
     */
    private boolean running;

    ProgressTicker(LocalService service) {
        this(service, (byte) 0);
    }

    /**
     * The byte argument only tells the two constructors apart; duration stays 0 until start.
     */
    private ProgressTicker(LocalService service, byte ignored) {
        this.service = service;
        this.running = false;
    }

    public final void stop() {
        this.running = false;
        this.service.handler.removeCallbacks(this);
    }

    public final void start(int duration) {
        this.running = true;
        this.duration = duration;
        this.service.handler.post(this);
    }

    @Override
    public final void run() {
        // e.g. with duration 200, position 199 posts again and position 200 stops the ticking.
        if (this.running) {
            int position = this.service.store.getPosition();
            Widget.updateProgress(this.service.context, position, this.duration);
            // Keep ticking once a second until the end is reached
            if (position < this.duration) {
                this.service.handler.postDelayed(this, 1000);
            }
        }
    }
}
