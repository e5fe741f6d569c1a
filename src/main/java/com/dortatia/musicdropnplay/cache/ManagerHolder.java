/*
 * First step of the wipe chain: run posts a ScanTask over this holder to the worker handler, and
 * the later tasks read manager and task from this holder.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Posted after the streams were stopped: the cache is wiped on the worker (ScanTask), then task
 * runs here again (ScanDoneTask).
 */
final class ManagerHolder implements Runnable {
	final CacheManager manager;
	final Runnable task;

	ManagerHolder(CacheManager owner, Runnable onWiped) {
		manager = owner;
		task = onWiped;
	}

	@Override
	public final void run() {
		manager.workerHandler.post(new ScanTask(this));
	}
}
