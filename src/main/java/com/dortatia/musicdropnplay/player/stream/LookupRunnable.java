/*
 * Does the blocking connect of a download off the session thread. It always posts exactly one
 * ConnectionTask back, so the asking state always gets an answer, possibly null.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connection of a download on the reader worker. The state that asked gets it, or null
 * when the url does not answer 200.
 */
final class LookupRunnable implements Runnable {
	final StreamSession session;
	final StreamState state;
	private final String url;

	LookupRunnable(StreamSession owner, String trackUrl, StreamState requester) {
		session = owner;
		url = trackUrl;
		state = requester;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Set before getResponseCode, so a stalled server ends the lookup with an exception
			// instead of blocking the worker.
			conn.setReadTimeout(ConnectRunnable.READ_TIMEOUT);
			// Only 200 counts; any other status, 206 included, is disconnected, so a kept
			// connection always starts at byte 0.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				conn = null;
			}
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
		session.handler.post(new ConnectionTask(this, conn));
	}
}
