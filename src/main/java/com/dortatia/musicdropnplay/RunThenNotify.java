package com.dortatia.musicdropnplay;

final class RunThenNotify implements Runnable {
    private LocalService service;
    private Runnable task;
    private String tag;
    private int priority;
    private boolean flag;

    RunThenNotify(LocalService service, Runnable runnable, String tag, int priority, boolean flag) {
        this.service = service;
        this.task = runnable;
        this.tag = tag;
        this.priority = priority;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The task finishes before the listener is told; with no listener set, only the task runs.
        this.task.run();
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onTrackPrepared(this.tag, this.priority, this.flag);
        }
    }
}
