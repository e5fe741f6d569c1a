package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.LocalService;

/** A runnable to restart service when session goes wrong */
final class RestartServiceRunnable implements Runnable {
    
    private FetchErrorRunnable state;
    
    RestartServiceRunnable(FetchErrorRunnable state) {
        this.state = state;
    }
    /** Restarts local service */
    @Override
    public final void run() {
        // FetchErrorRunnable posts this with a 3000 ms delay, after its rebooting message is
        // shown.
        LocalService.getInstance().restart();
    }
}
