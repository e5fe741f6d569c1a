/*
 * Lists a Dropbox folder on the worker while holding the manager's lock. It then posts the
 * resulting Entry, or null, to the main handler in a DropboxSessionTask, which receives this
 * holder and so its listener and retrieve callback.
 */
package com.dortatia.musicdropnplay.cache;

import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dropbox.client2.DropboxAPI.Entry;

/**
 * Fetches the metadata of a Dropbox folder on the worker; null when it failed.
 */
final class RetrieveHolder implements Runnable {
	final CacheManager manager;
	final Listener listener;
	final RetrieveListener retrieve;
	private String key;

	RetrieveHolder(CacheManager owner, String path, Listener current, RetrieveListener authorizer) {
		manager = owner;
		key = path;
		listener = current;
		retrieve = authorizer;
	}

	@Override
	public final void run() {
		manager.lock.acquire();
		Entry entry = manager.settings.listFolder(key);
		manager.lock.release();
		manager.mainHandler.post(new DropboxSessionTask(this, entry));
	}
}
