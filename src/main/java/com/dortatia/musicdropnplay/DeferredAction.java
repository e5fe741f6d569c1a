package com.dortatia.musicdropnplay;

final class DeferredAction implements Runnable {
    final PlaybackResetTask owner;

    DeferredAction(PlaybackResetTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Pairs a success task and a failure task for the load.
        LocalService.runAsync(new LoadSuccessTask(this), new LoadFailTask(this));
    }
}
