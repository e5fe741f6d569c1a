/*
 * Receives the player engine's callbacks and forwards each one either to the service's proxy,
 * which drives the playlist player, or to notifyPlaybackEvent for the client. Track info also
 * updates the stored tags.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.player.Sink;
import com.dortatia.musicdropnplay.player.state.PlayerController;

/**
 * Turns the player engine's events into playlist player calls, on the service thread. Statuses
 * 1, 2 and 4 (stopped, buffering, paused) go to the client only: the playlist player's PlayingState
 * would skip to the next track on them.
 */
final class PlayerEvents implements Sink {
    private LocalService service;

    PlayerEvents(LocalService service) {
        this.service = service;
    }

    @Override
    public final void onIdle(String track) {
        // An idle engine is reported to the client as a stop, by the same path as status STOPPED.
        this.service.notifyPlaybackEvent(track, PlayerController.STOPPED);
    }

    @Override
    public final void onStatus(String track, int status) {
        switch (status) {
            case PlayerController.PREPARED:
                int duration = this.service.player.getDuration();
                // The duration is read from the player at the moment of preparing. The third
                // argument is true only for a positive duration, so a duration of 0 passes false.
                this.service.proxy.onTrackPrepared(track, duration, duration > 0);
                break;
            case PlayerController.STOPPED:
            case PlayerController.BUFFERING:
            case PlayerController.PAUSED:
                this.service.notifyPlaybackEvent(track, status);
                break;
            default:
                // errors: 5 stops the playlist, any other code skips the track
                this.service.proxy.onPlaybackEvent(track, status);
                break;
        }
    }

    @Override
    public final void onTrack(Track track) {
        this.service.proxy.onTrackInfo(track);
        // The proxy gets the track info first, and then the service stores its tags.
        this.service.updateTags(track);
    }

    @Override
    public final void onStart(String track) {
        this.service.proxy.onStartTrack(track);
    }

    @Override
    public final void onProgress(String track, int position) {
        this.service.proxy.onPlaybackProgress(track, position);
    }

    @Override
    public final void onComplete(String track) {
        // A finished track is reported to the proxy as onNext.
        this.service.proxy.onNext(track);
    }
}
