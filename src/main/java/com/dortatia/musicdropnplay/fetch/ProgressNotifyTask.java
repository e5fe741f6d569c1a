/*
 * Posted when offline instead of a track request; reports status 1, marking the track and moving
 * on, if still current.
 */
package com.dortatia.musicdropnplay.fetch;

final class ProgressNotifyTask implements Runnable {
	private Fetcher fetcher;
	private FetchListener listener;

	/**
	 * Constructor
	 */
	ProgressNotifyTask(Fetcher f, FetchListener l) {
		this.fetcher = f;
		this.listener = l;
	}

	@Override public final void run() {
		if (fetcher.getListener() == listener)
			fetcher.getListener().onResult(1);
	}
}
