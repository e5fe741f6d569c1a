/*
 * Receives each fetched Track, per-track playback event codes, and the cancellation of the fetch.
 */
package com.dortatia.musicdropnplay.api;

/** Receives the tags fetched for a playlist. */
public interface PlaylistCallback {
    void onTrackUpdate(Track track);
    void onPlaybackEvent(String trackUri, int code);
    void onFetchCancelled();
}
