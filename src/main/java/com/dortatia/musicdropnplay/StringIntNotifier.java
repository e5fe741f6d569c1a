package com.dortatia.musicdropnplay;

final class StringIntNotifier implements Runnable {
    private LocalService service;
    private String name;
    private int count;

    StringIntNotifier(LocalService service, String name, int count) {
        this.service = service;
        this.name = name;
        this.count = count;
    }

    @Override
    public final void run() {
        // With no listener, the name and count are dropped; nothing is queued for later.
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onPlaybackEvent(this.name, this.count);
        }
    }
}
