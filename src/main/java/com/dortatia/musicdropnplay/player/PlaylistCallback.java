/*
 * addTrack is called with each track's tags, setTrackStatus gives a status per url, and finish
 * closes the run.
 */
package com.dortatia.musicdropnplay.player;

import com.dortatia.musicdropnplay.api.Track;

/** The Fetcher's target: the tags of each track, then the end of the run. */
public interface PlaylistCallback {
    void addTrack(Track track);
    void setTrackStatus(String url, int status);
    void finish();
}
