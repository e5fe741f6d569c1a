/*
 * Reports status 0 to a lookup callback; FetchListener posts it for private lookups before
 * authentication.
 */
package com.dortatia.musicdropnplay.cache;

final class StatusTask implements Runnable {
	private FetchListener fetchListener;
	private Callback callback;

	StatusTask(FetchListener listener, Callback callback) {
		fetchListener = listener;
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onStatus(0);
	}
}
