/*
 * Does the blocking network read of a stream off the session thread. It posts a ProgressTask with
 * the count and retry count, or a ReadyRunnable on any other failure. The socket, streams and file
 * ride along in the fields so those tasks can reach them.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

/**
 * Reads the next chunk of the stream's connection on the reader worker. A read timeout reports no
 * bytes with the retry count raised by one; any other failure ends the stream.
 */
final class RetryRunnable implements Runnable {
	final StreamSession owner;
	final URLConnection connection;
	final byte[] data;
	final Socket socket;
	final InputStream inputStream;
	final OutputStream outputStream;
	final FileInputStream fileInput;
	private final int retryCount;

	RetryRunnable(StreamSession session, URLConnection conn, int retries, byte[] buffer, Socket player,
			InputStream input, OutputStream output, FileInputStream file) {
		owner = session;
		connection = conn;
		retryCount = retries;
		data = buffer;
		socket = player;
		inputStream = input;
		outputStream = output;
		fileInput = file;
	}

	@Override
	public final void run() {
		try {
			// read gives -1 at the end of the body, and that -1 is posted unchanged.
			int count = connection.getInputStream().read(data);
			owner.handler.post(new ProgressTask(this, count, retryCount));
		} catch (SocketTimeoutException e) {
			// A timeout posts count 0 with one more retry: retries 0 becomes 1.
			owner.handler.post(new ProgressTask(this, 0, retryCount + 1));
		} catch (IOException e) {
			owner.handler.post(new ReadyRunnable(this));
		}
	}
}
