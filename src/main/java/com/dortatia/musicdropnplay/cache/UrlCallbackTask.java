/*
 * Delivers a prebuilt url to a lookup callback as a success; lookup posts it with a local OFFLINE
 * url.
 */
package com.dortatia.musicdropnplay.cache;

final class UrlCallbackTask implements Runnable {
	private CacheManager cacheManager;
	private Callback callback;
	private String url;

	UrlCallbackTask(CacheManager manager, Callback cacheCallback, String cacheUrl) {
		cacheManager = manager;
		callback = cacheCallback;
		url = cacheUrl;
	}

	@Override
	public final void run() {
		callback.onSuccess(url);
	}
}
