package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.PlaylistCallback;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;

/** The listener for adding songs found by a scan to their playlist */
final class PlaylistAddListener implements PlaylistCallback {
    
    private FileExplorer explorer;
    private PlaylistEntry song;
    
    PlaylistAddListener(FileExplorer explorer, PlaylistEntry song) {
        this.explorer = explorer;
        this.song = song;
    }
    /** Adds the song to the given playlist and refreshes the playlist tab. */
    @Override
    public final void onPlaylistReady(PlaylistResult pl) {
        // Runs once the service has found the playlist for the song's path. The tab is notified
        // afterwards so it redraws with the new entry.
        song.addToPlaylist(pl);
        explorer.host.playlistTab.notifyPlaylistChanged();
    }
}
