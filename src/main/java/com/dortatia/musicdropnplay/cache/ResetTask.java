/*
 * Trims the cache to the current limit, then posts PostTask so that the held runnable runs
 * afterwards on the main handler.
 */
package com.dortatia.musicdropnplay.cache;

final class ResetTask implements Runnable {
	final ResetHolder task;
	
	ResetTask(ResetHolder owner) {
		task = owner;
	}

	@Override
	public final void run() {
		task.owner.addToCache(null, false);
		task.owner.mainHandler.post(new PostTask(this));
	}
}
