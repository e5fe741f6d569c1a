/*
 * Reports a failed download as unreadable, on mainHandler, unless the listener has since been
 * replaced.
 */
package com.dortatia.musicdropnplay.fetch;

final class DownloadErrorTask implements Runnable {
	private UrlDownloadTask task;

	/**
	 * Constructor
	 */
	DownloadErrorTask(UrlDownloadTask task) {
		this.task = task;
	}

	@Override public final void run() {
		if (task.fetcher.getListener() == task.listener)
			task.fetcher.getListener().onUnreadable();
	}
}
