/*
 * Each event names the track uri it concerns, except onTrackInfo, which carries a Track with its
 * own key; durations, positions, codes and percentages are ints.
 */
package com.dortatia.musicdropnplay.api;

/** Receives the player engine's events. */
public interface PlaybackListener {
    void onReset(String trackUri);
    void onTrackPrepared(String trackUri, int duration, boolean updated);
    void onStartTrack(String trackUri);
    void onPlaybackEvent(String trackUri, int code);
    void onPlaybackProgress(String trackUri, int position);
    void onNext(String trackUri);
    void onPrevious(String trackUri);
    void onTrackInfo(Track track);
    void onBufferingUpdate(String trackUri, int percent);
}
