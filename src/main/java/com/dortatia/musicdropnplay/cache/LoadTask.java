/*
 * Resolves a key through Settings on the worker handler while holding the wake lock, then posts
 * the result, possibly null, to the main handler as a StoreTask.
 */
package com.dortatia.musicdropnplay.cache;

final class LoadTask implements Runnable {
	final CacheManager manager;
	final String key;
	final boolean remote;
	final Listener listener;
	final Callback callback;

	LoadTask(CacheManager owner, String trackUrl, boolean normalLookup, Listener nextListener, Callback cacheCallback) {
		manager = owner;
		key = trackUrl;
		// Holds the allowOffline flag passed by lookup; StoreTask uses it to choose between a
		// local server url and the raw resolved key.
		remote = normalLookup;
		listener = nextListener;
		callback = cacheCallback;
	}

	@Override
	public final void run() {
		manager.lock.acquire();
		String fetchedKey = manager.settings.resolve(key);
		manager.lock.release();
		manager.mainHandler.post(new StoreTask(this, fetchedKey));
	}
}
