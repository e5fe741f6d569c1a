/*
 * Listener state after a failed lookup: requests still go to the manager and further failures keep
 * reporting status 1. The first successful lookup or metadata fetch restores CachedListener before
 * passing on the result.
 */
package com.dortatia.musicdropnplay.cache;

import com.dropbox.client2.DropboxAPI.Entry;
import com.dortatia.musicdropnplay.player.RetrieveListener;

public final class FailedListener extends Listener {
	private CacheManager cacheManager;

	FailedListener(CacheManager manager) {
		cacheManager = manager;
	}

	@Override
	final void onMetadata(Entry entry, RetrieveListener authorizer) {
		if (entry == null) {
			authorizer.onStatus(1);
		} else {
			// The listener is switched before the callback, so any request the authorizer makes in
			// response already goes through CachedListener.
			cacheManager.setListener(new CachedListener(cacheManager));
			authorizer.onMetadata(entry);
		}
	}

	@Override
	final void onCacheLookup(String cacheKey, Callback callback) {
		if (cacheKey == null) {
			callback.onStatus(1);
		} else {
			cacheManager.setListener(new CachedListener(cacheManager));
			callback.onSuccess(cacheKey);
		}
	}

	@Override
	final void onLookupRequest(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {
		cacheManager.lookup(url, callback, allowPrivate, allowOffline);
	}

	@Override
	final void onStreamRequest(String url, RetrieveListener authorizer) {
		cacheManager.lookupStream(url, authorizer);
	}

	@Override
	final void onReset() {
		cacheManager.setListener(new LookupListener(cacheManager));
		cacheManager.postRelease();
	}
}
