/*
 * Writes incoming data for the pending url into a cache file, and hands that progress to
 * BufferedState if the same url is opened. End of stream finishes the download, positive counts
 * are written and schedule the next write, and zero counts retry up to a limit. Stop, pause, a
 * write failure or opening a different url resets the cache and returns to IdleState.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class ProbeState extends StreamState {
	private int totalRead = 0;
	private StreamSession session;
	private int fetched = 0;

	ProbeState(StreamSession owner) {
		session = owner;
	}

	@Override
	public final void onDataWithRetry(int bytes, byte[] data, int retryCount) {
		if (bytes < 0) {
			// Complete only when the bytes counted equal the content length. Example: 5,000,000 of
			// 5,000,000 finishes as complete, while 4,999,000 finishes as incomplete. An unknown
			// length reported as -1 never matches.
			session.finishDownload(totalRead == session.pendingConnection.getContentLength());
			session.resetCache();
			session.setState(new IdleState(session));
		} else {
			if (bytes > 0) {
				// Any progress clears the retry counter.
				session.downloadRetries = 0;
				totalRead += bytes;
				session.writeToFile(bytes, data);
				// A null fileOutput after writing ends the probe.
				if (session.fileOutput == null) {
					session.resetCache();
					session.setState(new IdleState(session));
				} else {
					session.scheduleWrite();
				}
			} else {
				// A zero count stores the retry count. Above 9 the probe stops; otherwise another
				// write is scheduled.
				session.downloadRetries = retryCount;
				if (session.downloadRetries > 9) {
					session.resetCache();
					session.setState(new IdleState(session));
				} else {
					session.scheduleWrite();
				}
			}
		}
	}

	@Override
	public final void onOpen(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart,
			boolean supportsResume) {
		// As in IdleState, the lock stays held on every path except the OFFLINE return.
		session.serverLock.acquire();
		session.socket = socket;
		session.inputStream = input;
		session.outputStream = output;
		session.trackUrl = url;
		session.trackKey = key;
		session.rangeStart = rangeStart;
		session.resumable = supportsResume;
		// Same thresholds as IdleState: 819,200 bytes for .m4a keys, 409,600 otherwise.
		session.bufferThreshold = key.toLowerCase().endsWith(".m4a") ? 800 << 10 : 400 << 10;
		// Reopening the url being probed with rangeStart -1 or 0 keeps the bytes already counted.
		if (url.equals(session.pendingUrl) && (rangeStart == -1 || rangeStart == 0)) {
			// Bytes already written carry over, so playback continues from the partial download
			// instead of starting again.
			session.setState(new BufferedState(session, totalRead, fetched));
		} else {
			// A different url, or a range such as rangeStart 1,000 on the same url, discards the
			// partial download and then opens as IdleState would. The one difference is that
			// OFFLINE here also moves the session back to IdleState.
			session.resetCache();
			if (CacheManager.getCacheState(key) == CacheState.CACHED) {
				try {
					File cacheFile = new File(StreamSession.CACHE_DIR + key.hashCode());
					session.fileInput = new FileInputStream(cacheFile);
					session.fileLength = cacheFile.length();
					session.state = 1;
				} catch (FileNotFoundException e) {
					session.state = 0;
				}
			} else {
				if (session.trackUrl.equals("OFFLINE")) {
					session.resetStream();
					session.serverLock.release();
					session.setState(new IdleState(session));
					return;
				}
				session.state = 0;
			}
			session.setState(new ConnectingState(session));
			session.scheduleRead();
		}
	}

	@Override
	public final void onStop() {
		// Stopping discards whatever was downloaded so far.
		session.resetCache();
		session.setState(new IdleState(session));
	}

	@Override
	public final void onPause() {
		session.resetCache();
		session.setState(new IdleState(session));
	}
}
