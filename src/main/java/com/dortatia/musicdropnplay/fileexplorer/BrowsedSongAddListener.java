/*
 * Pairs one browsed song with its explorer until the playlist lookup answers. onPlaylistReady then
 * adds the song to the returned playlist and tells the host's playlist tab to refresh.
 */
package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.PlaylistCallback;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;

/** The listener for adding songs selected while browsing to their playlist */
final class BrowsedSongAddListener implements PlaylistCallback {
    
    private FileExplorer explorer;
    private PlaylistEntry song;
    
    BrowsedSongAddListener(FileExplorer explorer, PlaylistEntry song) {
        this.explorer = explorer;
        this.song = song;
    }
    /** Adds the song to the given playlist and refreshes the playlist tab. */
    @Override
    public final void onPlaylistReady(PlaylistResult pl) {
        // Same steps as PlaylistAddListener: the entry is added to the playlist found for its
        // path, then the playlist tab is notified.
        song.addToPlaylist(pl);
        // The tab is notified after the add, so it redraws with the new song already present.
        explorer.host.playlistTab.notifyPlaylistChanged();
    }
}
