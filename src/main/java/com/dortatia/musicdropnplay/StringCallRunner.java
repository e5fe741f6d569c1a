package com.dortatia.musicdropnplay;

final class StringCallRunner implements Runnable {
    private LocalService service;
    private String name;

    StringCallRunner(LocalService service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public final void run() {
        // With no listener, the download request for this name is dropped.
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onDownloadRequested(this.name);
        }
    }
}
