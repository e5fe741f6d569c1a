/*
 * Hands fetched Dropbox metadata, possibly null, to the manager's listener, but only while the
 * listener captured by the owning retrieve holder is still current.
 */
package com.dortatia.musicdropnplay.cache;

import com.dropbox.client2.DropboxAPI.Entry;

final class DropboxSessionTask implements Runnable {
	private RetrieveHolder holder;
	private Entry session;

	DropboxSessionTask(RetrieveHolder owner, Entry activeSession) {
		holder = owner;
		session = activeSession;
	}

	@Override
	public final void run() {
		if (holder.manager.getListener() == holder.listener) {
			holder.manager.getListener().onMetadata(session, holder.retrieve);
		}
	}
}
