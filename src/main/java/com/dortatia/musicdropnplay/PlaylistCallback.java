/*
 * Callback that receives a PlaylistResult once a playlist is ready.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistResult;

public interface PlaylistCallback {
    void onPlaylistReady(PlaylistResult playlist);
}
