/*
 * Handles the hand-off when the player asks for a track whose download is still running. The next
 * download result picks the source by setting session.state: 0 for the network, 1 for the cache
 * file, 2 for the hybrid file followed by the adopted connection. Every path then moves to
 * ConnectingState and schedules a read. A stop or a new open drops the download first.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The player asked for the track being downloaded. The download's read in flight is awaited, then
 * the part on disk becomes the hybrid file, read first, and the same connection gives the rest
 * (state 2). A finished download is streamed from the cache, a failed one from the network.
 */
public final class BufferedState extends StreamState {
	private StreamSession session;
	/**
	 * Bytes of the download counted when this state began; checked against the content length when
	 * the download ends.
	 */
	private int totalRead;

	BufferedState(StreamSession owner, int read, int fetched) {
		session = owner;
		totalRead = read;
	}

	@Override
	public final void onDataWithRetry(int count, byte[] data, int retryCount) {
		// -1 means the download connection is exhausted. The download is finished as complete only
		// when every announced byte arrived, e.g. 5000 of 5000, and the stream then tries the
		// cache file.
		if (count < 0) {
			session.finishDownload(totalRead == session.pendingConnection.getContentLength());
			session.resetCache();
			openCached();
		} else {
			// The chunk already read is written first, so the hybrid file holds every byte taken
			// from the connection so far.
			if (count > 0) {
				session.writeToFile(count, data);
			}
			// With no open buffer file there is nothing on disk to reuse, so the track comes from
			// the network.
			if (session.fileOutput == null) {
				session.resetCache();
				session.state = 0;
			} else {
				try {
					// The output is closed before the rename, so the hybrid file opened next sees
					// all written bytes.
					session.fileOutput.close();
					File hybrid = new File(session.hybridPath);
					new File(session.bufferPath).renameTo(hybrid);
					session.fileInput = new FileInputStream(hybrid);
					session.fileLength = hybrid.length();
					// The connection now belongs to the stream, so resetCache must not close it.
					session.urlConnection = session.pendingConnection;
					session.pendingConnection = null;
					session.state = 2;
				} catch (IOException e) {
					// Any failure while opening the hybrid file falls back to the network.
					session.state = 0;
				}
				session.resetCache();
			}
		}
		// Every path ends here: ConnectingState waits for the source opened with the state just
		// chosen.
		session.setState(new ConnectingState(session));
		session.scheduleRead();
	}

	/** The download failed: the track comes from the network alone. */
	@Override
	public final void onPause() {
		session.resetCache();
		session.state = 0;
		session.setState(new ConnectingState(session));
		session.scheduleRead();
	}

	@Override
	public final void onOpen(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart,
			boolean supportsResume) {
		session.resetCache();
		// The new request replaces this stream; a fresh StreamingState handles it once the
		// download is dropped.
		new StreamingState(session).onOpen(socket, input, output, url, key, rangeStart, supportsResume);
	}

	@Override
	public final void onStop() {
		session.resetCache();
		session.resetStream();
		session.serverLock.release();
		session.setState(new IdleState(session));
	}

	/**
	 * Chooses state 1 only when the cache reports CACHED and its file opens; otherwise state stays
	 * 0.
	 */
	private void openCached() {
		session.state = 0;
		if (CacheManager.getCacheState(session.trackKey) == CacheState.CACHED) {
			try {
				// The cache file is named by the key's hashCode under CACHE_DIR.
				File cacheFile = new File(StreamSession.CACHE_DIR + session.trackKey.hashCode());
				session.fileInput = new FileInputStream(cacheFile);
				session.fileLength = cacheFile.length();
				session.state = 1;
			} catch (IOException e) {
				session.state = 0;
			}
		}
	}
}
