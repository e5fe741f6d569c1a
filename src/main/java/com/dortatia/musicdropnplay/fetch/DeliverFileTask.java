/*
 * Delivers tags read from a cached file via mainHandler, skipped if the listener changed; a null
 * result becomes "---" for title, artist and album.
 */
package com.dortatia.musicdropnplay.fetch;

final class DeliverFileTask implements Runnable {
	private FileReadTask task;
	private String[] result;

	/**
	 * Constructor
	 */
	DeliverFileTask(FileReadTask task, String[] result) {
		this.task = task;
		this.result = result;
	}

	@Override public final void run() {
		if (task.fetcher.getListener() == task.listener) {
			if (result != null)
				task.fetcher.getListener().onMetadata(result[0], result[1],
						result[2]);
			else
				task.fetcher.getListener().onMetadata("---", "---", "---");
		}
	}
}
