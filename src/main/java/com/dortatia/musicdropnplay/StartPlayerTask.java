/*
 * Runs on the service thread and passes the initializer's creatorHandler to the service's
 * startPlayer; it carries no data besides the initializer.
 */
package com.dortatia.musicdropnplay;

final class StartPlayerTask implements Runnable {
    private ServiceInitializer initializer;

    StartPlayerTask(ServiceInitializer initializer) {
        this.initializer = initializer;
    }

    /** On the new service thread: builds the player and marks the service ready. */
    @Override
    public final void run() {
        this.initializer.service.startPlayer(this.initializer.creatorHandler);
    }
}
