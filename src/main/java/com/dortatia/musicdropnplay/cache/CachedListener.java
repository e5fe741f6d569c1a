/*
 * Listener state after a successful redirect or retry: requests go straight to the manager and
 * results pass through. A null result from a lookup or a metadata fetch drops the manager to
 * FailedListener and reports status 1.
 */
package com.dortatia.musicdropnplay.cache;

import com.dropbox.client2.DropboxAPI.Entry;
import com.dortatia.musicdropnplay.player.RetrieveListener;

public final class CachedListener extends Listener {
	private CacheManager cacheManager;

	CachedListener(CacheManager manager) {
		cacheManager = manager;
	}

	@Override
	final void onStreamRequest(String url, RetrieveListener authorizer) {
		cacheManager.lookupStream(url, authorizer);
	}

	@Override
	final void onCacheLookup(String cacheKey, Callback callback) {
		// A null key means Settings could not resolve the url.
		if (cacheKey == null) {
			cacheManager.setListener(new FailedListener(cacheManager));
			callback.onStatus(1);
		} else {
			callback.onSuccess(cacheKey);
		}
	}

	@Override
	final void onLookupRequest(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {
		cacheManager.lookup(url, callback, allowPrivate, allowOffline);
	}

	@Override
	final void onMetadata(Entry entry, RetrieveListener authorizer) {
		// A null entry fails the same way, switching to FailedListener with status 1.
		if (entry == null) {
			cacheManager.setListener(new FailedListener(cacheManager));
			authorizer.onStatus(1);
		} else {
			authorizer.onMetadata(entry);
		}
	}

	/**
	 * Switching to LookupListener before postRelease makes the release task capture the new
	 * listener.
	 */
	@Override
	final void onReset() {
		cacheManager.setListener(new LookupListener(cacheManager));
		cacheManager.postRelease();
	}
}
