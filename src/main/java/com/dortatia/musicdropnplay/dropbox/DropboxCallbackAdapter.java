/*
 * Forwards CacheManager replies to the browser's current state, but only while it is still the
 * state that made the request; replies for a replaced state are dropped.
 */
package com.dortatia.musicdropnplay.dropbox;

import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dropbox.client2.DropboxAPI.Entry;

final class DropboxCallbackAdapter implements RetrieveListener {
	private DropboxBrowser owner;
	private BrowseState state;
	
	/**
	 * Constructor
	 */
	DropboxCallbackAdapter(DropboxBrowser owner, BrowseState state) {
		this.owner = owner;
		this.state = state;
	}
	
	@Override public final void onStatus(int status) {
		if (owner.getState() == state)
			owner.getState().onError(status);
	}

	@Override public final void onMetadata(Entry metadata) {
		if (owner.getState() == state)
			owner.getState().onMetadata(metadata);
	}
}
