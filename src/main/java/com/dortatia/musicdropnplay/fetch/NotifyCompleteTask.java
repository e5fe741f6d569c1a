/*
 * Posted when offline once a source path arrives; marks the current track unreadable if its
 * listener is still current.
 */
package com.dortatia.musicdropnplay.fetch;

final class NotifyCompleteTask implements Runnable {
	private Fetcher fetcher;
	private FetchListener listener;

	/**
	 * Constructor
	 */
	NotifyCompleteTask(Fetcher fetcher, FetchListener listener) {
		this.fetcher = fetcher;
		this.listener = listener;
	}

	@Override public final void run() {
		if (fetcher.getListener() == listener)
			fetcher.getListener().onUnreadable();
	}
}
