/*
 * Runs unlink on the manager's settings, then posts a ReleaseTask over this holder to the main
 * handler, so the listener is reached only after the unlink.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Drops the Dropbox session on the worker, then lets the listener that asked start again.
 */
final class ReleaseHolder implements Runnable {
	final CacheManager manager;
	final Listener listener;

	ReleaseHolder(CacheManager owner, Listener current) {
		manager = owner;
		listener = current;
	}

	@Override
	public final void run() {
		manager.settings.unlink();
		manager.mainHandler.post(new ReleaseTask(this));
	}
}
