/*
 * Turns the cache client's callback into calls on the fetch listener that made the request: a
 * status becomes onResult and a success path becomes onSource, both dropped once the fetcher has
 * switched listeners.
 */
package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.cache.Callback;

final class ForwardingCallback implements Callback {
	private Fetcher fetcher;
	private FetchListener listener;
	
	/**
	 * Constructor
	 */
	ForwardingCallback(Fetcher fetcher, FetchListener listener) {
		this.fetcher = fetcher;
		this.listener = listener;
	}
	
	@Override
	public final void onStatus(int status) {
		if (fetcher.getListener() == listener)
			fetcher.getListener().onResult(status);
	}

	@Override
	public final void onSuccess(String path) {
		if (fetcher.getListener() == listener)
			fetcher.getListener().onSource(path);
	}
}
