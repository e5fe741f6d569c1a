/*
 * Brings the end of a connect onto the UI thread. LocalService.onSignedIn posts it through
 * runAsync, which drops it when no UI handler exists.
 */
package com.dortatia.musicdropnplay;

/** On the UI thread: the connect has ended (signed in, failed, or no network); its dialog closes. */
final class ConnectDoneTask implements Runnable {
    private ServiceConnector connector;

    ConnectDoneTask(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        this.connector.listener.onConnected();
    }
}
