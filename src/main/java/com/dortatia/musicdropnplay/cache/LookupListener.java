/*
 * Released listener state: private lookups and stream requests fail at once with status 0, public
 * lookups go to the manager, and onStart restarts the pending server.
 */
package com.dortatia.musicdropnplay.cache;

import com.dortatia.musicdropnplay.player.RetrieveListener;

public final class LookupListener extends Listener {
	private CacheManager cacheManager;

	LookupListener(CacheManager manager) {
		cacheManager = manager;
	}

	@Override
	final void onStart() {
		// The listener changes before server.start(), so anything the start triggers already sees
		// FetchListener.
		cacheManager.setListener(new FetchListener(cacheManager));
		cacheManager.server.start();
	}

	@Override
	final void onLookupRequest(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {
		if (allowPrivate) {
			callback.onStatus(0);
		} else {
			cacheManager.lookup(url, callback, allowPrivate, allowOffline);
		}
	}

	@Override
	final void onStreamRequest(String url, RetrieveListener authorizer) {
		authorizer.onStatus(0);
	}
}
