/*
 * Calls authenticate on the manager's settings with the token pair. It then posts the boolean
 * outcome to the main handler in a BooleanTask, which gets this task and with it the listener.
 */
package com.dortatia.musicdropnplay.cache;

/**
 * Signs in to Dropbox with the token pair on the worker and reports whether it was accepted.
 */
final class RedirectTask implements Runnable {
	final CacheManager manager;
	final Listener listener;
	private String token;
	private String secret;

	RedirectTask(CacheManager owner, String accessToken, String accessSecret, Listener current) {
		manager = owner;
		token = accessToken;
		secret = accessSecret;
		listener = current;
	}

	@Override
	public final void run() {
		boolean authenticated = manager.settings.authenticate(token, secret);
		manager.mainHandler.post(new BooleanTask(this, authenticated));
	}
}
