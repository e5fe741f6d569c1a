/*
 * Bridges opening and streaming. Either connect result, a new network connection or a positioned
 * file, leads to one setup: create the mapped buffer, reset the memory buffer and expected length,
 * switch to StreamingState, then start the reader and writer loops. If the mapped buffer cannot be
 * made, the stream is torn down and the track is invalidated with the player.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Waits for ConnectRunnable to open the source and answer the player. Once connected the stream
 * starts: the reader fills the mapped buffer and the writer ticks feed the player.
 */
public final class ConnectingState extends StreamState {
	private StreamSession session;

	ConnectingState(StreamSession owner) {
		session = owner;
	}

	/** A new network connection was adopted. */
	@Override
	public final void onRelease() {
		connected();
	}

	/** The file is positioned after its header (state 1 or 2). */
	@Override
	public final void onReset() {
		connected();
	}

	private void connected() {
		if (!session.createMappedBuffer()) {
			// The key is read before resetStream, so invalidate gets this stream's key.
			String trackKey = session.trackKey;
			session.resetStream();
			session.serverLock.release();
			session.player.invalidate(trackKey);
			session.setState(new IdleState(session));
			return;
		}
		session.memoryBuffer = new ByteArrayOutputStream();
		// A complete read is one that got the whole length the connection announced.
		session.expectedLength = session.urlConnection != null ? session.urlConnection.getContentLength() : -1;
		// The state is switched before any read is scheduled, so the results reach StreamingState.
		session.setState(new StreamingState(session));
		// State 0 reads from the network connection; states 1 and 2 read from the file.
		if (session.state == 0) {
			session.scheduleRetry();
		} else {
			session.scheduleTransfer();
		}
		session.scheduleTick(false);
	}

	/**
	 * The player asked again before the source answered: this stream is dropped and the new one
	 * starts as from StreamingState, keeping the lock this stream holds.
	 */
	@Override
	public final void onOpen(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart,
			boolean supportsResume) {
		new StreamingState(session).onOpen(socket, input, output, url, key, rangeStart, supportsResume);
	}

	@Override
	public final void onStop() {
		session.resetStream();
		// Releases the lock this stream held, so the next stream can take it.
		session.serverLock.release();
		session.setState(new IdleState(session));
	}
}
