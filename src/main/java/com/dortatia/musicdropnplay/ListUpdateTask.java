/*
 * Hands one scanned folder's audio files to the scan's listener on the UI thread.
 */
package com.dortatia.musicdropnplay;

import java.util.List;

/** On the UI thread: one folder's audio files found by the scan. */
final class ListUpdateTask implements Runnable {
    private SessionObserver observer;
    private List list;

    ListUpdateTask(SessionObserver observer, List list) {
        this.observer = observer;
        this.list = list;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs. If it was cleared after posting, the list is
        // dropped.
        if (this.observer.session.listener != null) {
            this.observer.session.listener.onFilesFetched(this.list);
        }
    }
}
