/*
 * Does the blocking read of a download off the session thread. It posts RangeTask with the count
 * and retry count, or FinishTask on any other read failure.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

/**
 * Reads the next chunk of a download on the reader worker; the state writes it to the file on
 * the session thread. A read timeout reports no bytes with the retry count raised by one.
 */
final class WriteRunnable implements Runnable {
	final StreamSession session;
	final URLConnection connection;
	final byte[] bytes;
	private final int retry;

	WriteRunnable(StreamSession owner, URLConnection pending, int retries, byte[] buffer, FileOutputStream file) {
		session = owner;
		connection = pending;
		retry = retries;
		bytes = buffer;
	}

	@Override
	public final void run() {
		try {
			// bytes is filled here and used on the session thread after the post; a -1 count marks
			// the end of the download.
			int count = connection.getInputStream().read(bytes);
			session.handler.post(new RangeTask(this, count, retry));
		} catch (SocketTimeoutException e) {
			session.handler.post(new RangeTask(this, 0, retry + 1));
		} catch (IOException e) {
			session.handler.post(new FinishTask(this));
		}
	}
}
