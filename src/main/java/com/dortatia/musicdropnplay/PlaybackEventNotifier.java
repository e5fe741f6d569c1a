/*
 * Carries a track name and a status code to the service's playback listener. The listener is read
 * when this runs, not when it is posted, so whichever listener is set at that moment receives the
 * event.
 */
package com.dortatia.musicdropnplay;

final class PlaybackEventNotifier implements Runnable {
    private LocalService service;
    private String name;
    private int code;

    PlaybackEventNotifier(LocalService service, String name, int code) {
        this.service = service;
        this.name = name;
        this.code = code;
    }

    @Override
    public final void run() {
        // With no listener, the name and code are dropped; nothing is queued for later.
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onPlaybackEvent(this.name, this.code);
        }
    }
}
