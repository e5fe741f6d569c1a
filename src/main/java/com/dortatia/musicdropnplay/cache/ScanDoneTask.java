/*
 * Last step of the wipe chain: it runs the task held by the ScanTask's ManagerHolder on the thread
 * it was posted to.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Runs the task given to postWhenReady once the wipe is over.
 */
final class ScanDoneTask implements Runnable {
	private ScanTask task;

	ScanDoneTask(ScanTask scan) {
		task = scan;
	}

	@Override
	public final void run() {
		task.owner.task.run();
	}
}
