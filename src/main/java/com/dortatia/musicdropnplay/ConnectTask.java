/*
 * Brings the start of a connect onto the UI thread. It is the counterpart of ConnectDoneTask and
 * reaches the listener through the connector it holds.
 */
package com.dortatia.musicdropnplay;

/** On the UI thread: the connect has started. */
final class ConnectTask implements Runnable {
    private ServiceConnector connector;

    ConnectTask(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        this.connector.listener.onStarted();
    }
}
