package com.dortatia.musicdropnplay.dropbox;

import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dropbox.client2.DropboxAPI.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Walks the folder tree depth-first. Entries whose isDir flag is set are stacked and loaded one
 * per request until none remain.
 */
public final class ListFolderState extends BrowseState {
	private DropboxBrowser owner;
	private Stack<Entry> pending = new Stack<Entry>();

	/**
	 * Constructor
	 */
	ListFolderState(DropboxBrowser owner) {
		this.owner = owner;
	}
	
	@Override final void onFinish() {
		owner.listener = null;
		owner.setState(new RootState(owner));
	}
	
	/**
	 * Any error status ends the listing: the listener is told, then the browser returns to
	 * RootState.
	 */
	@Override final void onError(int status) {
		owner.listener.onError(status);
		owner.listener = null;
		owner.setState(new RootState(owner));
	}

	@Override final void onMetadata(Entry metadata) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		List<Entry> contents = metadata.contents;

		for (int i = 0; i < contents.size(); i++) {
			Entry item = contents.get(i);
			if (item.isDir)
				pending.push(item);
			else if (MediaUtils.isAudioFile(item.fileName().toLowerCase())) {
				list.add(item);
			}
		}
		// Each folder's audio entries are delivered as one batch, and empty batches are skipped.
		if (list.size() > 0)
			owner.listener.onEntries(list);
		// This same state is passed again, so the stack keeps pending folders across requests.
		if (pending.size() > 0) {
			Entry metadataObject = pending.pop();
			owner.loadFolder(metadataObject.path, this);
		}
		else {
			owner.listener.onFinish();
			/*
			 * Finished, null all state variables and reset state.
			 */
			owner.listener = null;
			owner.setState(new RootState(owner));
		}
	}

}
