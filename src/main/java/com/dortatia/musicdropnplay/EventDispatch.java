package com.dortatia.musicdropnplay;

final class EventDispatch implements Runnable {
    final LocalService service;
    final PlaylistLoadListener listener;

    EventDispatch(LocalService service, PlaylistLoadListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The hand-over runs through runAsync, with no failure task attached.
        LocalService.runAsync(new PlaylistLoadedTask(this), null);
    }
}
