/*
 * Walks the keys removed by a trim and calls setEntry(key, null) on the manager's player for each
 * one; an empty list does nothing.
 */
package com.dortatia.musicdropnplay.cache;

import java.util.ArrayList;

/**
 * Tells the player that each key removed by a trim is no longer cached.
 */
final class RemovalTask implements Runnable {
	private CacheManager manager;
	private ArrayList keys;

	RemovalTask(CacheManager owner, ArrayList removed) {
		manager = owner;
		keys = removed;
	}

	@Override
	public final void run() {
		for (Object key : keys) {
			manager.player.setEntry((String) key, null);
		}
	}
}
