/*
 * Reports one download for each track uri: the request, the fetched Track, integer progress, an
 * error code, or the cancellation of the whole download.
 */
package com.dortatia.musicdropnplay.api;

/** Receives the progress of a playlist download. */
public interface DownloadCallback {
    void onDownloadRequested(String trackUri);
    void onDownloadTrack(String trackUri, Track track);
    void onDownloadProgress(String trackUri, int progress);
    void onDownloadError(String trackUri, int errorCode);
    void onDownloadCancelled();
}
