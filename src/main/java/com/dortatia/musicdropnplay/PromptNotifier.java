/*
 * Tells the playback listener to auto-play in the stored mode; the listener is not null-checked,
 * so one must be set before this runs.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaybackListener;
import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;

final class PromptNotifier implements Runnable {
    private LocalService service;
    private AutoPlayMode type;

    PromptNotifier(LocalService service, AutoPlayMode type) {
        this.service = service;
        this.type = type;
    }

    @Override
    public final void run() {
        ((PlaybackListener) this.service.playbackListener).onAutoPlay(this.type);
    }
}
