/*
 * Base for browser states; every event is a no-op unless a state overrides it.
 */
package com.dortatia.musicdropnplay.dropbox;

import com.dortatia.musicdropnplay.player.BrowseListener;
import com.dropbox.client2.DropboxAPI.Entry;

public abstract class BrowseState {
	void onError(int status) {}
	void onMetadata(Entry metadata) {}
	void onFolder(String url, BrowseListener listener) {}
	void onFinish() {}
}
