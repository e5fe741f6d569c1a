package com.dortatia.musicdropnplay;

final class RunnableInvoker implements Runnable {
    private HolderRunner holder;

    RunnableInvoker(HolderRunner runner) {
        this.holder = runner;
    }

    @Override
    public final void run() {
        // The runnable is read at run time, so it may be assigned after construction.
        if (this.holder.holder.runnable != null) {
            this.holder.holder.runnable.run();
        }
    }
}
