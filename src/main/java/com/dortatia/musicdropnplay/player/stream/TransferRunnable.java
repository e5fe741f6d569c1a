/*
 * Does the blocking file read off the session thread for a stream read from a file. It posts
 * ProgressRunnable with the count, or CompleteRunnable on failure. The socket, streams and
 * connection ride along so those tasks can reach them.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Reads the next chunk of the stream's file on the reader worker. The count goes back to the
 * session thread; a read failure ends the stream.
 */
final class TransferRunnable implements Runnable {
	final StreamSession owner;
	final FileInputStream fileInput;
	final byte[] data;
	final Socket socket;
	final InputStream inputStream;
	final OutputStream outputStream;
	final URLConnection connection;

	TransferRunnable(StreamSession session, FileInputStream file, byte[] buffer, Socket player, InputStream input,
			OutputStream output, URLConnection conn) {
		owner = session;
		fileInput = file;
		data = buffer;
		socket = player;
		inputStream = input;
		outputStream = output;
		connection = conn;
	}

	@Override
	public final void run() {
		try {
			// -1 at end of file is posted as the count like any other value.
			int count = fileInput.read(data);
			owner.handler.post(new ProgressRunnable(this, count));
		} catch (IOException e) {
			owner.handler.post(new CompleteRunnable(this));
		}
	}
}
