/*
 * Polls every 20 ms on a thread of its own until LocalService.getInstance returns a service, then
 * runs a HolderRunner built over itself. The wait is tied to the MainHost handler captured by
 * start. If MainHost's handler changes, or the thread is interrupted, the wait ends without
 * running anything.
 */
package com.dortatia.musicdropnplay;

import android.os.Handler;

/**
 * Holds a runnable for the UI thread until the service exists: a thread of its own waits for the
 * service, then HolderRunner hands the runnable to the UI thread.
 */
final class RunnableHolder implements Runnable {
    /** Read when the service is found, so it may be assigned after construction. */
    Runnable runnable;
    /** The UI this wait is for; the wait ends when that UI is gone. */
    private Handler handler;

    /** Starts the wait. */
    final void start() {
        handler = MainHost.getHandler();
        new Thread(this, "ServiceWait").start();
    }

    @Override
    public final void run() {
        while (LocalService.getInstance() == null) {
            // The handlers are compared by identity, so a new UI with a new handler ends this
            // wait.
            if (MainHost.getHandler() != handler) {
                return;
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                return;
            }
        }
        new HolderRunner(this).run();
    }
}
