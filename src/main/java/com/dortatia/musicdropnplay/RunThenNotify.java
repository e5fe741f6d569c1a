/*
 * Runs the wrapped task first, then reports the URI, duration and updated flag through
 * onTrackPrepared if a playback listener is set, so listeners hear only after the task has
 * finished.
 */
package com.dortatia.musicdropnplay;

final class RunThenNotify implements Runnable {
    private LocalService service;
    private Runnable task;
    private String uri;
    private int duration;
    private boolean updated;

    RunThenNotify(LocalService service, Runnable runnable, String uri, int duration, boolean updated) {
        this.service = service;
        this.task = runnable;
        this.uri = uri;
        this.duration = duration;
        this.updated = updated;
    }

    @Override
    public final void run() {
        this.task.run();
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onTrackPrepared(this.uri, this.duration, this.updated);
        }
    }
}
