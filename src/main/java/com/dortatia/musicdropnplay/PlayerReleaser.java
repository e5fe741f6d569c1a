/*
 * Frees a prompt's resources: closes the input stream, then releases the MediaPlayer, skipping
 * either one that is null.
 */
package com.dortatia.musicdropnplay;

import android.media.MediaPlayer;

import java.io.FileInputStream;

final class PlayerReleaser implements Runnable {
    private PromptPlayer owner;
    private FileInputStream stream;
    private MediaPlayer player;

    PlayerReleaser(PromptPlayer owner, FileInputStream fileInputStream, MediaPlayer mediaPlayer) {
        this.owner = owner;
        this.stream = fileInputStream;
        this.player = mediaPlayer;
    }

    @Override
    public final void run() {
        // The close error is swallowed so the player is still released even if closing the stream
        // fails.
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception e) {
            }
        }
        if (this.player != null) {
            this.player.release();
        }
    }
}
