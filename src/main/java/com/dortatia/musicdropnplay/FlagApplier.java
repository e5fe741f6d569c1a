package com.dortatia.musicdropnplay;

final class FlagApplier implements Runnable {
    private ServiceListenerBinder owner;
    private boolean flag;

    FlagApplier(ServiceListenerBinder owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Forwards the stored flag to the owner's controller when run.
        this.owner.controller.setFlag(this.flag);
    }
}
