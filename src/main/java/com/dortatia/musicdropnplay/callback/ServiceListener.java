/*
 * Receives the per-track events that the service forwards to its client, each keyed by track uri.
 */
package com.dortatia.musicdropnplay.callback;

/** The client bound to the service. */
public interface ServiceListener {
    void onTrackPrepared(String trackUri, int duration, boolean updated);
    void onDownloadRequested(String trackUri);
    void onPlaybackEvent(String trackUri, int code);
}
