package com.dortatia.musicdropnplay.util;

/**
 * This callback returns the result of the boolean check task performed asynchronously.
 * 
 */

public interface ResultCallback
{
	/**
	 * In clearCache, true means a file could not be deleted.
	 */
	public void onChecked(boolean result);
}
