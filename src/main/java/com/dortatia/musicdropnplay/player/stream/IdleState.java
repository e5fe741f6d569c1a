/*
 * Resting state of a stream session. On open it stores the socket, streams and track details,
 * reads from the cached file if one exists and otherwise marks a network fetch, then moves to
 * ConnectingState and schedules a read. An OFFLINE url with no cached copy just resets and
 * returns. When a track finishes, an uncached next track is prefetched through OpeningState;
 * otherwise the state queues itself again.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IdleState extends StreamState {
	private StreamSession session;

	IdleState(StreamSession owner) {
		this(owner, true);
	}

	/**
	 * A local session queues this state on creation, and turbo also notifies the session's
	 * listener; the one-argument constructor passes true.
	 */
	IdleState(StreamSession owner, boolean turbo) {
		session = owner;
		if (session.local) {
			session.queueState(this);
			if (turbo) {
				session.notifyListener();
			}
		}
	}

	@Override
	public final void onOpen(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart,
			boolean supportsResume) {
		// The lock is released here only on the OFFLINE return; on the other paths it is still
		// held when the state moves to ConnectingState.
		session.serverLock.acquire();
		session.resetStream();
		session.socket = socket;
		session.inputStream = input;
		session.outputStream = output;
		session.trackUrl = url;
		session.trackKey = key;
		session.rangeStart = rangeStart;
		session.resumable = supportsResume;
		// 800 << 10 is 819,200 bytes for keys ending in .m4a in any case, and 400 << 10 is 409,600
		// otherwise.
		session.bufferThreshold = key.toLowerCase().endsWith(".m4a") ? 800 << 10 : 400 << 10;
		session.player.notifyTrack(session.resumable, session.trackKey);
		if (CacheManager.getCacheState(key) == CacheState.CACHED) {
			try {
				File cacheFile = new File(StreamSession.CACHE_DIR + key.hashCode());
				session.fileInput = new FileInputStream(cacheFile);
				session.fileLength = cacheFile.length();
				// 1 on the cached-file path; 0 when the file is not cached or vanished before it
				// could be opened.
				session.state = 1;
			} catch (FileNotFoundException e) {
				session.state = 0;
			}
		} else {
			if (session.trackUrl.equals("OFFLINE")) {
				session.resetStream();
				session.serverLock.release();
				return;
			}
			session.state = 0;
		}
		session.setState(new ConnectingState(session));
		session.scheduleRead();
	}

	@Override
	public final void onStop() {}

	@Override
	public final void onFinish() {
		LocalService service = LocalService.getInstance();
		if (service != null) {
			String key = service.getNextTrackKey();
			// Only a next track known to be UNCACHED is prefetched; UNKNOWN and CACHED fall
			// through to queueing this state.
			if (key != null && CacheManager.getCacheState(key) == CacheState.UNCACHED) {
				session.pendingName = key;
				OpeningState state = new OpeningState(session);
				session.setState(state);
				session.requestLookup(key, state);
				return;
			}
		}
		session.queueState(this);
	}
}
