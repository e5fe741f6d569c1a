/*
 * Callback interface for a client that hears the service's events, plus which playlist entry is
 * ready at what position and which auto-play mode starts.
 */
package com.dortatia.musicdropnplay.playlist;

import com.dortatia.musicdropnplay.callback.ServiceListener;
import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;

/** The client that also hears which track is ready and which prompt plays. */
public interface PlaybackListener extends ServiceListener {
    void onTrackReady(PlaylistEntry entry, Long position);
    void onAutoPlay(AutoPlayMode mode);
}
