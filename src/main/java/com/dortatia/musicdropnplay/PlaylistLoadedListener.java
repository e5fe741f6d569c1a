/*
 * When a playlist is loaded, passes the result to the host's onPlaylistLoaded and then has the
 * host refresh its lists, in that order.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistResult;

final class PlaylistLoadedListener implements PlaylistLoadListener {
    private MainHost controller;
    private MusicDropNPlayActivity activity;

    PlaylistLoadedListener(MainHost controller, MusicDropNPlayActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onLoaded(PlaylistResult playlistResult) {
        this.controller.onPlaylistLoaded(playlistResult);
        this.controller.refreshLists();
    }
}
