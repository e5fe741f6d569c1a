/*
 * Runs, on the main handler, the runnable carried by the holder of the owning ResetTask.
 */
package com.dortatia.musicdropnplay.cache;

final class PostTask implements Runnable {
	private ResetTask task;
	
	PostTask(ResetTask owner) {
		task = owner;
	}
	
	@Override
	public final void run() {
		task.task.task.run();
	}
}
