/*
 * Carries the cache's asynchronous lookup answer back to the StreamState that asked, dropping it
 * by identity check when that state is no longer current.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.cache.Callback;

/**
 * The cache's answer to a download lookup: the track url goes to onRequest, a status to onStart.
 * Either is dropped once the state that asked has been left.
 */
final class LookupCallback implements Callback {
	private final StreamSession owner;
	private final StreamState state;

	LookupCallback(StreamSession session, StreamState requester) {
		owner = session;
		state = requester;
	}

	@Override
	public final void onStatus(int status) {
		if (owner.getState() == state) {
			state.onStart();
		}
	}

	@Override
	public final void onSuccess(String url) {
		if (owner.getState() == state) {
			state.onRequest(url);
		}
	}
}
