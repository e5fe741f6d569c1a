/*
 * Base for the manager's state objects. Each event defaults to doing nothing, so a state ignores
 * any event it doesn't override, such as onRetry everywhere except ReadyListener.
 */
package com.dortatia.musicdropnplay.cache;

import com.dropbox.client2.DropboxAPI.Entry;
import com.dortatia.musicdropnplay.player.RetrieveListener;

public abstract class Listener {
	void onStart() {}

	void onRedirect(String token, String secret) {}

	void onStreamRequest(String url, RetrieveListener authorizer) {}

	void onCacheLookup(String cacheKey, Callback callback) {}

	void onLookupRequest(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {}

	void onMetadata(Entry entry, RetrieveListener authorizer) {}

	void onReady(boolean authenticated) {}

	void onReset() {}

	void onRetry() {}
}
