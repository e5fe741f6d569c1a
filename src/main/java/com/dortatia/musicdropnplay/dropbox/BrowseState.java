package com.dortatia.musicdropnplay.dropbox;

import com.dortatia.musicdropnplay.player.BrowseListener;
import com.dropbox.client2.b_2;

/**
 * Any event a state does not override is silently ignored.
 */
public abstract class BrowseState {
	void onProgress(int progress) {}
	void onMetadata(b_2 metadata) {}
	void onFolder(String url, BrowseListener listener) {}
	void onFinish() {}
}
