/*
 * Forwards the MediaPlayer completion event as a CompletionTask posted to the service handler, so
 * the follow-up work runs on that handler's Looper.
 */
package com.dortatia.musicdropnplay;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PromptPlayer owner;
    /**
     * One-element Boolean array that PromptPlayer also hands to a PlaybackGuard, so the two see
     * the same flag.
     */
    final Object[] flags;
    final Runnable callback;
    final String path;

    CompletionListener(PromptPlayer owner, Object[] flags, Runnable runnable, String path) {
        this.owner = owner;
        this.flags = flags;
        this.callback = runnable;
        this.path = path;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.owner.service.handler.post(new CompletionTask(this));
    }
}
