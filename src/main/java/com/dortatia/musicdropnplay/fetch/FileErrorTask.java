/*
 * Reports a failed cached-file read as unreadable on mainHandler, unless the listener has since
 * been replaced.
 */
package com.dortatia.musicdropnplay.fetch;

final class FileErrorTask implements Runnable {
	private FileReadTask task;

	/**
	 * Constructor
	 */
	FileErrorTask(FileReadTask task) {
		this.task = task;
	}

	@Override public final void run() {
		if (task.fetcher.getListener() == task.listener)
			task.fetcher.getListener().onUnreadable();
	}
}
