/*
 * First step of the trim chain: run posts a ResetTask over this holder to the owner's worker
 * handler, and the later steps read owner and task from this holder.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Posted after the streams were stopped: the trim runs on the worker (ResetTask), then task runs
 * here again (PostTask).
 */
final class ResetHolder implements Runnable {
	final CacheManager owner;
	final Runnable task;

	ResetHolder(CacheManager manager, Runnable onFinished) {
		owner = manager;
		task = onFinished;
	}

	@Override
	public final void run() {
		owner.workerHandler.post(new ResetTask(this));
	}
}
