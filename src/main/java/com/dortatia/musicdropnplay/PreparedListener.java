/*
 * Forwards the MediaPlayer prepared event as a PreparedTask posted to the service handler; the
 * task gets this listener and, through it, the shared flags and the guard callback.
 */
package com.dortatia.musicdropnplay;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final PromptPlayer owner;
    final Object[] flags;
    final Runnable callback;

    PreparedListener(PromptPlayer owner, Object[] flags, Runnable runnable) {
        this.owner = owner;
        this.flags = flags;
        this.callback = runnable;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.service.handler.post(new PreparedTask(this));
    }
}
