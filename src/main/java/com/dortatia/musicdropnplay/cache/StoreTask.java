/*
 * Stores a resolved key and then hands the lookup result to the listener, but only if it is
 * unchanged. With remote set, the callback gets a local server url built from the resolved key and
 * the original key; otherwise it gets the raw resolved key.
 */
package com.dortatia.musicdropnplay.cache;

final class StoreTask implements Runnable {
	private LoadTask loadTask;
	private String cacheKey;

	StoreTask(LoadTask task, String localKey) {
		loadTask = task;
		cacheKey = localKey;
	}

	@Override
	public final void run() {
		String localKey = null;
		if (cacheKey != null) {
			localKey = loadTask.remote ? loadTask.manager.buildLocalUrl(cacheKey, loadTask.key) : cacheKey;
			// The entry is stored even when the listener has since changed, so a lookup within two
			// hours can reuse it.
			loadTask.manager.entries.put(loadTask.key, new CacheEntry(loadTask.manager, cacheKey));
		}
		if (loadTask.manager.getListener() == loadTask.listener) {
			loadTask.manager.getListener().onCacheLookup(loadTask.remote ? localKey : cacheKey, loadTask.callback);
		}
	}
}
