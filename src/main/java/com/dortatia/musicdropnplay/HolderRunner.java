/*
 * Queues a RunnableInvoker through runAsync, which later runs the holder's runnable if one is set.
 */
package com.dortatia.musicdropnplay;

final class HolderRunner implements Runnable {
    final RunnableHolder holder;

    HolderRunner(RunnableHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        LocalService.runAsync(new RunnableInvoker(this), null);
    }
}
