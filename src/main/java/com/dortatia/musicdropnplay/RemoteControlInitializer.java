/*
 * Registers the remote-control receiver through RemoteControlReceiver's static register call when
 * run.
 */
package com.dortatia.musicdropnplay;

final class RemoteControlInitializer implements Runnable {
    private CallReceiver receiver;

    RemoteControlInitializer(CallReceiver callReceiver) {
        this.receiver = callReceiver;
    }

    @Override
    public final void run() {
        RemoteControlReceiver.register();
    }
}
