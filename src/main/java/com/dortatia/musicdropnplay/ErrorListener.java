/*
 * Acts as the MediaPlayer error listener for a spoken prompt and declines every error, so
 * completion handling covers failures too.
 */
package com.dortatia.musicdropnplay;

import android.media.MediaPlayer;

/**
 * A playback error of the prompt is left unhandled, so the MediaPlayer goes on to its completion
 * listener and CompletionTask does the one release and report.
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {
    private PromptPlayer owner;
    private Runnable releaser;
    private String path;

    ErrorListener(PromptPlayer owner, Runnable releaser, String path) {
        this.owner = owner;
        this.releaser = releaser;
        this.path = path;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells MediaPlayer the error went unhandled. That is why it next calls
        // its OnCompletionListener.
        return false;
    }
}
