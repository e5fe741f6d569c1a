/*
 * Holds a shuffle flag read earlier and applies it to the binder's controller when run, so the
 * value used is the one captured at construction.
 */
package com.dortatia.musicdropnplay;

final class ShuffleApplier implements Runnable {
    private ServiceListenerBinder owner;
    private boolean flag;

    ShuffleApplier(ServiceListenerBinder owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Forwards the stored flag to the owner's controller when run.
        this.owner.controller.setShuffle(this.flag);
    }
}
