/*
 * Gives a shared instance bound to the application context that reports whether the active network
 * is connected. getInstance rebuilds the instance when it is called with a different application
 * context. isConnected asks the ConnectivityManager afresh on every call, so nothing about the
 * network is cached.
 */
package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected, the go/no-go for network work.
 * 
 */
public final class NetworkUtil
{
	/**
	 * The one instance, made again when asked for with another application context.
	 */
	private static NetworkUtil instance;

	/**
	 * Always the application context where one exists, so the instance does not hold an Activity.
	 */
	private final Context context;

	private NetworkUtil(final Context context)
	{
		this.context = context;
	}

	/**
	 * @param c - The caller's env.
	 * @return the instance for the application of c.
	 */
	public static synchronized NetworkUtil getInstance(final Context c)
	{
		// The application context is called twice; if it is null the caller's own context is kept.
		final Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		// Contexts are compared by identity, so only a different object triggers a rebuild.
		if (instance == null || instance.context != app)
		{
			instance = new NetworkUtil(app);
		}
		return instance;
	}

	/**
	 * @return true if the active network is connected, false if there is none or it is not.
	 */
	public final boolean isConnected()
	{
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service is handled the same as having no active network.
		final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
