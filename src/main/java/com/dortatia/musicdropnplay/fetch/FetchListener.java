package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.player.PlaylistCallback;

import java.util.List;

/**
 * Base state for a Fetcher. Every event is a no-op unless a state overrides it, so events that
 * reach the wrong state are ignored.
 */
public abstract class FetchListener {
	void onResult(int status) {}
	void onSource(String filePath) {}
	void onMetadata(String title, String artist, String album) {}
	void onReset() {}
	void onStart(List<String> urlSet, PlaylistCallback callback) {}
	
	/**
	 * Called when the current track could not be read.
	 */
	void onUnreadable() {}
}
