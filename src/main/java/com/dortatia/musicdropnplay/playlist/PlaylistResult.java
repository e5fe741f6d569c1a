/*
 * Ordered list of playlist entries plus a current-entry marker. Callers add to the live list
 * returned by getEntries directly. removeEntry drops every copy of a path and clears the marker if
 * it was that song.
 */
package com.dortatia.musicdropnplay.playlist;

import java.util.ArrayList;
import java.util.List;

/** The local playlist: its songs in order and the current one. */
public final class PlaylistResult {
    private final List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
    private PlaylistEntry current;

    /**
     * Returns the backing list itself, so changes made through it change the playlist.
     */
    public final List<PlaylistEntry> getEntries() { return entries; }
    public final PlaylistEntry getCurrentEntry() { return current; }
    public final void setCurrentEntry(PlaylistEntry entry) { this.current = entry; }

    /** Removes every instance of the song, by path. */
    public final void removeEntry(PlaylistEntry entry) {
        // List.remove removes only the first match, so the loop repeats until none is left,
        // covering lists filled without the duplicate check.
        while (entries.remove(entry)) { }
        // Compared by path, so a different entry object for the same song still clears the current
        // one.
        if (entry.equals(current)) {
            current = null;
        }
    }

    /**
     * Builds a new list each call, in playlist order and with any repeated paths kept.
     */
    public final List<String> getPaths() {
        List<String> paths = new ArrayList<String>();
        for (PlaylistEntry e : entries) {
            paths.add(e.getPath());
        }
        return paths;
    }
}
