/*
 * Listener state while a redirect is in progress: private lookups and stream requests get status
 * 0. The redirect's outcome picks either CachedListener with server status 0 or FetchListener with
 * status 1.
 */
package com.dortatia.musicdropnplay.cache;

import com.dortatia.musicdropnplay.player.RetrieveListener;

public final class ReadyListener extends Listener {
	private CacheManager cacheManager;

	ReadyListener(CacheManager owner) {
		cacheManager = owner;
	}

	@Override
	final void onStreamRequest(String url, RetrieveListener authorizer) {
		authorizer.onStatus(0);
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
	final void onReady(boolean authenticated) {
		if (authenticated) {
			cacheManager.setListener(new CachedListener(cacheManager));
			cacheManager.server.setStatus(0);
		} else {
			cacheManager.setListener(new FetchListener(cacheManager));
			cacheManager.server.setStatus(1);
		}
	}

	@Override
	final void onReset() {
		cacheManager.setListener(new LookupListener(cacheManager));
		cacheManager.postRelease();
	}

	@Override
	final void onRetry() {
		// Applies the same mapping as onReady, but decides from settings.isConnected() instead of
		// a posted result.
		if (cacheManager.settings.isConnected()) {
			cacheManager.setListener(new CachedListener(cacheManager));
			cacheManager.server.setStatus(0);
		} else {
			cacheManager.setListener(new FetchListener(cacheManager));
			cacheManager.server.setStatus(1);
		}
	}
}
