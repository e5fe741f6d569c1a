/*
 * Receives either a numeric status or a playable url from a lookup.
 */
package com.dortatia.musicdropnplay.cache;

public interface Callback {
	void onStatus(final int status);
	void onSuccess(final String url);
}
