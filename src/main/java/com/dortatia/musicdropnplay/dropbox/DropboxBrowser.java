/*
 * Routes folder-browsing events to the current BrowseState, starting in RootState; states swap
 * themselves in via setState and request listings through loadFolder.
 */
package com.dortatia.musicdropnplay.dropbox;

import android.os.Handler;

import com.dortatia.musicdropnplay.player.BrowseListener;
import com.dortatia.musicdropnplay.cache.CacheManager;

public final class DropboxBrowser {

	private CacheManager client;
	BrowseListener listener;
	private BrowseState state = null;
	private Handler handler = new Handler();

	/**
	 * Constructor
	 */
	public DropboxBrowser(CacheManager client) {
		this.client = client;
		this.state = new RootState(this);
	}
	
	public final BrowseState getState() {
		return state;
	}
	
	public final void setState(BrowseState newState) {
		this.state = newState;
	}

	/**
	 * Binding the reply to the requesting state lets the adapter discard replies once the browser
	 * has moved to another state.
	 */
	final void loadFolder(String url, BrowseState state) {
		client.requestStream(url, new DropboxCallbackAdapter(this, state));
	}
	
	public final void openFolder(String url, BrowseListener listener) {
		state.onFolder(url, listener);
	}
	
	public final void finish() {
		state.onFinish();
	}
}
