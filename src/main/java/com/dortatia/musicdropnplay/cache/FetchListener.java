/*
 * Listener state before authentication: private lookups and stream requests get status 0 posted
 * back, public lookups go to the manager, and a redirect switches to ReadyListener and posts the
 * redirect work.
 */
package com.dortatia.musicdropnplay.cache;

import com.dortatia.musicdropnplay.player.RetrieveListener;

public final class FetchListener extends Listener {
	private CacheManager cacheManager;

	FetchListener(CacheManager manager) {
		cacheManager = manager;
	}

	@Override
	final void onLookupRequest(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {
		if (allowPrivate) {
			// Posted rather than called directly, so the callback runs later from the main handler
			// instead of inside the caller.
			cacheManager.mainHandler.post(new StatusTask(this, callback));
		} else {
			cacheManager.lookup(url, callback, allowPrivate, allowOffline);
		}
	}

	@Override
	final void onStreamRequest(String url, RetrieveListener authorizer) {
		cacheManager.mainHandler.post(new StreamStatusTask(this, authorizer));
	}

	@Override
	final void onRedirect(String token, String secret) {
		cacheManager.setListener(new ReadyListener(cacheManager));
		cacheManager.postRedirect(token, secret);
	}

	@Override
	final void onReset() {
		cacheManager.setListener(new LookupListener(cacheManager));
		cacheManager.postRelease();
	}
}
