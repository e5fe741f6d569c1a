/*
 * Delivers a scan error code to the session's listener; once the finish task has cleared that
 * listener, the error is dropped.
 */
package com.dortatia.musicdropnplay;

/** On the UI thread: the scan stopped with an error code. */
final class ScanErrorTask implements Runnable {
    private SessionObserver observer;
    private int code;

    ScanErrorTask(SessionObserver observer, int code) {
        this.observer = observer;
        this.code = code;
    }

    @Override
    public final void run() {
        if (this.observer.session.listener != null) {
            this.observer.session.listener.onFetchError(this.code);
        }
    }
}
