/*
 * Ends a scan on the UI thread: the listener is cleared before onFinish is called, so an error
 * task that runs afterwards finds null and does nothing.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.listener.FetchListener;

/** On the UI thread: the scan is done; the session is forgotten. */
final class ScanFinishTask implements Runnable {
    private SessionObserver observer;

    ScanFinishTask(SessionObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        FetchListener listener = this.observer.session.listener;
        // Because the listener is cleared first, a second finish task finds null, so onFinish runs
        // no more than once per session.
        this.observer.session.listener = null;
        if (listener != null) {
            listener.onFinish();
        }
    }
}
