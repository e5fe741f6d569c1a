/*
 * Reports status 0 to a stream request's authorizer; FetchListener posts it so the answer comes
 * from the main handler.
 */
package com.dortatia.musicdropnplay.cache;

import com.dortatia.musicdropnplay.player.RetrieveListener;

final class StreamStatusTask implements Runnable {
	private FetchListener fetchListener;
	private RetrieveListener authorizer;

	StreamStatusTask(FetchListener listener, RetrieveListener authorizer) {
		fetchListener = listener;
		this.authorizer = authorizer;
	}

	@Override
	public final void run() {
		authorizer.onStatus(0);
	}
}
