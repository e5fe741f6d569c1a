/*
 * Sits between asking for a download's connection and starting it. A usable connection becomes the
 * session's pending connection and, once the key header is saved, the download moves on to
 * ProbeState with its first write scheduled. A null connection or a failed saveMetadata drops the
 * cache work and returns to IdleState.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Waits for the connection of a download (a prefetch of pendingName from pendingUrl). With it
 * the buffer file gets its key header and the download starts in ProbeState.
 */
public final class LookupState extends StreamState {
	private StreamSession session;

	LookupState(StreamSession owner) {
		session = owner;
	}

	@Override
	public final void onConnected(URLConnection connection) {
		if (connection != null) {
			session.pendingConnection = connection;
			if (session.saveMetadata()) {
				// The state changes before scheduleWrite, so the write's result reaches
				// ProbeState.
				session.setState(new ProbeState(session));
				session.scheduleWrite();
				return;
			}
		}
		session.resetCache();
		session.setState(new IdleState(session));
	}

	/** The player comes first: the lookup is dropped and the stream opens as from OpeningState. */
	@Override
	public final void onOpen(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart,
			boolean supportsResume) {
		new OpeningState(session).onOpen(socket, input, output, url, key, rangeStart, supportsResume);
	}

	@Override
	public final void onStop() {
		session.resetCache();
		session.setState(new IdleState(session));
	}
}
