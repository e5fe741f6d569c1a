/*
 * PlayerController and its states call these with the current track key. onIdle comes on release,
 * onStatus with the controller's status codes, onStart when a load begins, and onComplete when a
 * track ends.
 */
package com.dortatia.musicdropnplay.player;

import com.dortatia.musicdropnplay.api.Track;

/** Receives the events of the player engine. */
public interface Sink {
    void onIdle(String track);
    void onStatus(String track, int status);
    void onTrack(Track track);
    void onStart(String track);
    void onProgress(String track, int position);
    void onComplete(String track);
}
