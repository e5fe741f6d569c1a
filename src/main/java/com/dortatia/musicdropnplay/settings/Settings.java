/*
 * Holds the signed-in Dropbox client for the app. authenticate must succeed before resolve or
 * listFolder return anything; until then, and after unlink, both return null. The host comes from
 * the app's shared preferences, while the token pair is passed in by the caller. Every call that
 * reaches the network blocks the calling thread.
 */
package com.dortatia.musicdropnplay.settings;

import android.content.Context;

import com.dortatia.musicdropnplay.LocalService;
import com.dropbox.client2.DropboxClient;
import com.dropbox.client2.DropboxAPI.Entry;

import java.io.IOException;

/**
 * The Dropbox account as the cache sees it: sign in with the stored token pair, folder metadata
 * and media links of tracks. The account's address is kept in the app's preferences.
 */
public final class Settings {
	public static final String PREFS = "dropbox";
	public static final String KEY_HOST = "host";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SECRET = "secret";
	/** The signed-in client; null while signed out. */
	private volatile DropboxClient client;

	/** Blocking; true when the account accepted the token pair. */
	public boolean authenticate(String token, String secret) {
		// The host must already be stored under KEY_HOST; without it the sign-in fails at once.
		String host = LocalService.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HOST, null);
		DropboxClient signedIn = null;
		if (host != null && token != null && secret != null) {
			try {
				signedIn = new DropboxClient(host);
				if (!signedIn.authenticate(token, secret)) {
					// A rejected token pair is treated the same as a network failure.
					signedIn = null;
				}
			} catch (IOException e) {
				signedIn = null;
			}
		}
		// Each call replaces the client, so a failed sign-in also signs out a client that was
		// connected before.
		client = signedIn;
		return signedIn != null;
	}

	public boolean isConnected() {
		return client != null;
	}

	/** Blocking; the media link of a track, or null. */
	public String resolve(String key) {
		// The volatile field is read once so that an unlink from another thread between the null
		// check and the call cannot cause a NullPointerException.
		DropboxClient current = client;
		try {
			// Any I/O failure, like being signed out, gives null, so callers cannot tell the two
			// apart.
			return current == null ? null : current.media(key);
		} catch (IOException e) {
			return null;
		}
	}

	/** Blocking; the metadata of a folder with its children, or null. */
	public Entry listFolder(String path) {
		DropboxClient current = client;
		try {
			return current == null ? null : current.metadata(path);
		} catch (IOException e) {
			return null;
		}
	}

	public void unlink() {
		client = null;
	}
}
