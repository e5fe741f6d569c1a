/*
 * Idle state: opening a folder stores the listener, moves the browser into a fresh ListFolderState
 * and requests the folder for that state.
 */
package com.dortatia.musicdropnplay.dropbox;

import com.dortatia.musicdropnplay.player.BrowseListener;

public final class RootState extends BrowseState {

	private DropboxBrowser owner;
	
	/**
	 * Constructor
	 */
	RootState(DropboxBrowser owner) {
		this.owner = owner;
	}
	
	@Override final void onFolder(String url, BrowseListener listener) {
		owner.listener = listener;
		ListFolderState state = new ListFolderState(owner);
		owner.setState(state);
		owner.loadFolder(url, state);
	}
}
