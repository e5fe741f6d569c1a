package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.ResultListener;

/** The listener for receiving interaction result with service */
final class ServiceResultListener implements ResultListener {
    
    private FileExplorer explorer;
    private LocalService service;
    
    ServiceResultListener(FileExplorer explorer, LocalService service) {
        this.explorer = explorer;
        this.service = service;
    }
    /** Reproduces the original state that the current song was playing or paused */
    @Override
    public final void onFinished(boolean paused) {
        // Only the paused case is restored. When paused is false, the service is left as
        // stopPlayback left it.
        if (paused) { this.service.setPaused(true); }
    }
}
