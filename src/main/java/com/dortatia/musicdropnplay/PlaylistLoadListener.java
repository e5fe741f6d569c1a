/*
 * A callback that receives the playlist result once the service has loaded it.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistResult;

/** Receives the loaded playlists. */
interface PlaylistLoadListener {
    void onLoaded(PlaylistResult playlistResult);
}
