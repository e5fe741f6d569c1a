/*
 * Keeps the play order of a playlist, rebuilt lazily from its entries and shuffled when shuffle is
 * on. Every lookup goes through order(), so changes to the playlist show up on the next call.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order the playlist plays in: its own, or a shuffled copy. */
final class PlayQueue {
    private PlaylistResult playlist;
    private final List<PlaylistEntry> order = new ArrayList<PlaylistEntry>();
    private boolean shuffle = false;

    PlayQueue(PlaylistResult playlist) {
        this.playlist = playlist;
    }

    /** The order, made again when the playlist's songs changed or it was reset. */
    private List<PlaylistEntry> order() {
        List<PlaylistEntry> entries = this.playlist.getEntries();
        // An order with the same size and the same members is kept, so a shuffle survives a change
        // of the current entry. Adding D to [A, B, C] gives size 4, so the order is rebuilt and
        // shuffled again.
        if (this.order.size() != entries.size() || !this.order.containsAll(entries)) {
            this.order.clear();
            this.order.addAll(entries);
            if (this.shuffle) {
                Collections.shuffle(this.order);
            }
        }
        return this.order;
    }

    /** Place of the current entry in the order, -1 when there is none. */
    final int getIndex() {
        return order().indexOf(this.playlist.getCurrentEntry());
    }

    /** The entry step places after the current one (before it when negative), null past either end. */
    final PlaylistEntry get(int step) {
        List<PlaylistEntry> entries = order();
        // With no current entry, indexOf gives -1, so get(1) returns the first entry and get(0)
        // returns null.
        int i = entries.indexOf(this.playlist.getCurrentEntry()) + step;
        return i >= 0 && i < entries.size() ? entries.get(i) : null;
    }

    final boolean isShuffle() {
        return this.shuffle;
    }

    final void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        // Turning shuffle off also rebuilds the order, which brings back the playlist's own order.
        reset();
    }

    /** The order is made again (shuffled anew) on its next use. */
    final void reset() {
        this.order.clear();
    }
}
