package com.dortatia.musicdropnplay;

/** On the UI thread: the connect has ended (signed in, failed, or no network); its dialog closes. */
final class ConnectFailTask implements Runnable {
    private ServiceConnector connector;

    ConnectFailTask(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        this.connector.listener.onConnected();
    }
}
