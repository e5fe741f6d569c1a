/*
 * Holds the listener of one scan. The scan's tasks read it, and ScanFinishTask clears it so that
 * later tasks do nothing.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.listener.FetchListener;

/** One folder scan: the explorer's listener, until the scan ends. */
final class Session {
    /** Set to null when the scan ends, so late reports are dropped. */
    FetchListener listener;

    Session(FetchListener listener) {
        this.listener = listener;
    }
}
