package com.dortatia.musicdropnplay;

final class DeferredAction implements Runnable {
    final PlaybackResetTask owner;

    DeferredAction(PlaybackResetTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Pairs the client's redraw with a log for when there is no UI.
        LocalService.runAsync(new ResetRedrawTask(this), new ResetLogTask(this));
    }
}
