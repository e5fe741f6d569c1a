/*
 * Binds each tick to the socket it was scheduled for, so a tick that outlives its stream cannot
 * feed the next player connection. The shared transferBuffer is filled and handed to the current
 * state's onWrite in one step on the session thread.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Runs on the session thread: takes the next unread bytes of the mapped buffer and hands them to
 * the state, which writes them to the player. A stale tick closes what it captured.
 */
final class TickRunnable implements Runnable {
	private final StreamSession owner;
	private final Socket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private final URLConnection connection;
	private final FileInputStream fileInput;

	TickRunnable(StreamSession session, Socket player, InputStream input, OutputStream output, URLConnection conn,
			FileInputStream file) {
		owner = session;
		socket = player;
		inputStream = input;
		outputStream = output;
		connection = conn;
		fileInput = file;
	}

	@Override
	public final void run() {
		// A different socket on the session means this tick belongs to an earlier stream.
		if (owner.socket == socket) {
			int count = owner.readFromMappedBuffer(owner.transferBuffer);
			owner.getState().onWrite(count, owner.transferBuffer);
		} else {
			StreamSession.closeAll(socket, inputStream, outputStream, connection, fileInput);
		}
	}
}
