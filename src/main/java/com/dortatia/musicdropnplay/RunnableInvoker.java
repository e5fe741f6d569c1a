/*
 * Reads the holder's runnable when it runs rather than when it is queued, and skips it when null.
 */
package com.dortatia.musicdropnplay;

final class RunnableInvoker implements Runnable {
    private HolderRunner runner;

    RunnableInvoker(HolderRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        if (this.runner.holder.runnable != null) {
            this.runner.holder.runnable.run();
        }
    }
}
