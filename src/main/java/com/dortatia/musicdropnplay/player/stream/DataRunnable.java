/*
 * Does the blocking socket write off the session thread and posts the outcome back to the
 * session's handler. The socket, streams, connection and file it was given travel with the posted
 * task.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Writes one chunk to the player's socket on the writer worker. Success reports the count
 * written; a failed write means the player is gone.
 */
final class DataRunnable implements Runnable {
	final StreamSession session;
	final OutputStream output;
	final Socket socket;
	final InputStream input;
	final URLConnection connection;
	final FileInputStream fileInput;
	final int count;
	private final byte[] data;

	DataRunnable(StreamSession owner, OutputStream out, byte[] bytes, int count, Socket player, InputStream in,
			URLConnection conn, FileInputStream file) {
		session = owner;
		output = out;
		data = bytes;
		this.count = count;
		socket = player;
		input = in;
		connection = conn;
		fileInput = file;
	}

	@Override
	public final void run() {
		try {
			output.write(data, 0, count);
			output.flush();
			// The flush runs before success is posted, so the reported count has left this
			// stream's buffer.
			session.handler.post(new ResultTask(this));
		} catch (IOException e) {
			session.handler.post(new DoneTask(this));
		}
	}
}
