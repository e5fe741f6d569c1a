/*
 * Everything it needs is captured at construction. run chooses between buildLocalUrl(entry.key,
 * key) and entry.key by the localUrl flag, then calls onSuccess once; it never calls onStatus.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Answers a lookup from a result kept in the entries: the track's localhost url when localUrl is
 * set, else the resolved url itself.
 */
final class CacheHitTask implements Runnable {
	private CacheManager manager;
	private Callback callback;
	private boolean localUrl;
	private CacheEntry entry;
	private String key;

	CacheHitTask(CacheManager owner, Callback cacheCallback, boolean local, CacheEntry cacheEntry, String trackKey) {
		manager = owner;
		callback = cacheCallback;
		localUrl = local;
		entry = cacheEntry;
		key = trackKey;
	}

	@Override
	public final void run() {
		callback.onSuccess(localUrl ? manager.buildLocalUrl(entry.key, key) : entry.key);
	}
}
