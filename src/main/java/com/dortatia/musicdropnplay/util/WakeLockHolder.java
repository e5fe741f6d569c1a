package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Holds a wakelock and a wifi lock that are taken and released together.
 * 
 */
public final class WakeLockHolder
{
	/**
	 * A shortcut to the Wifi Lock object.
	 */
	private WifiManager.WifiLock wifiLock;

	/**
	 * A shortcut to the Wake Lock object.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * A string identifying the {@link WakeLockHolder} object.
	 */
	private String tag;

	/**
	 * WakeLockHolder constructor.
	 * 
	 * <p>
	 * It creates and gets access to an object that allows one to let the service to grab a wakelock and keep
	 * the CPU and other necessary hardware on.
	 * 
	 * @param tag - A string identifying a wakelock (will be set to the "tag" field)
	 * @param context - The caller's env.
	 * @param level - The wakelock level.
	 */
	WakeLockHolder(final String tag, final Context context, final int level)
	{
		this.tag = tag;
		// Creates the wakelock at the given level and a wifi lock
		wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(level, "mdnp wakelock");
		wifiLock = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mdnp wifilock");
	}

	/**
	 * Tells if the wakelock held by this class is active or not.
	 * 
	 * @return true if the wakelock held by this class is active, false otherwise.
	 */
	public boolean isLocked()
	{
		// True if either lock is held, so a pair that is only half held still counts as locked.
		return wakeLock.isHeld() || wifiLock.isHeld();
	}

	/** Acquires the wakelock and the wifi lock. */
	public void acquire()
	{
		// Both locks are reference-counted by default, so every acquire() needs its own release()
		// before the lock is freed.
		wakeLock.acquire();
		wifiLock.acquire();
	}

	/** Releases whichever of the two locks is held. */
	public void release()
	{
		wakeLock.isHeld();
		wifiLock.isHeld();

		if (wakeLock.isHeld())
		{
			wifiLock.isHeld();
		}
		// Each lock is released only while held, so calling this with nothing held does nothing.
		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
		if (wifiLock.isHeld())
		{
			wifiLock.release();
		}
	}
}
