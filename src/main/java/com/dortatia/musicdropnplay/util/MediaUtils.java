package com.dortatia.musicdropnplay.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.PowerManager;

import com.dortatia.musicdropnplay.LocalService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Utility methods for accessing multimedia-related stuff in Android
 * 
 */
public final class MediaUtils
{
	/**
	 * Returns the length of the serialized form of the string received, after serializing it.
	 * 
	 * @param value - A String.
	 * @return number of bytes of memory that the String takes up when it is put in a cache
	 */
	public static int serializedSize(final String value)
	{

		// The count includes the serialization header and type marker, so it exceeds the string
		// length; on IOException the bytes written so far are counted.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			final ObjectOutputStream objectOut = new ObjectOutputStream(baos);
			objectOut.writeObject(value);
			objectOut.close();
			baos.close();
		}
		catch (final IOException e)
		{
		}
		return baos.toByteArray().length;
	}

	/**
	 * Creates a holder for a partial wakelock, which keeps the CPU awake, together with a wifi lock.
	 * 
	 * @param tag - A string identifying a wakelock.
	 * @param context - The caller's env.
	 * @return a WakeLockHolder object which provides convenience methods to access, grab, check the status or
	 * release a wakelock.
	 */
	public static WakeLockHolder createPartialWakeLockHolder(final String tag, final Context context)
	{
		return new WakeLockHolder(tag, context, PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * Selects the initialized String depending on the filecounter value.
	 * 
	 * @param fileCounter - Number of files to be downloaded.
	 * @param singular - Resource of the String to be read if the fileCounter == 1.
	 * @param plural - Resource of the String to be read if the fileCounter != 1.
	 * @param resources - Container for obtaining the selected String.
	 * @return The initialized String corresponding to the given arguments.
	 */
	public static String selectString(final int fileCounter, final int singular, final int plural, final Resources resources)
	{
		// Any count other than 1, including 0 and negatives, selects the plural resource.
		return fileCounter == 1 ? resources.getString(singular) : resources.getString(plural);
	}

	/**
	 * Copies the "prompts" assets into the app's files directory, skipping files that already exist.
	 * 
	 * @param c Context
	 */
	public static void copyPromptAssets(final Context c)
	{
		String destRoot = c.getFilesDir().getPath();

		try
		{
			AssetManager assetManager = c.getResources().getAssets();

			String[] promptAssets = assetManager.list("prompts");

			for (int i = 0; i < promptAssets.length; i++)
			{

				// Assets are written flat into the files directory, without the "prompts/" prefix.
				File dstFile = new File(destRoot, promptAssets[i]);
				// Existing files are never overwritten, so an asset changed under the same name is
				// not copied again.
				if (!dstFile.exists())
				{
					BufferedInputStream inStream = null;
					BufferedOutputStream outStream = null;

					try
					{
						dstFile.createNewFile();

						outStream = new BufferedOutputStream(new FileOutputStream(dstFile));
						inStream = new BufferedInputStream(assetManager.open("prompts/" + promptAssets[i]));

						byte[] buffer = new byte[8192];

						int size;

						while ((size = inStream.read(buffer, 0, buffer.length)) != -1)
						{
							outStream.write(buffer, 0, size);
						}

						// The finally block closes again on every path; closing a closed stream
						// has no effect.
						inStream.close();
						try
						{
							outStream.flush();
							outStream.close();
						}
						catch (IOException e)
						{
							dstFile.delete();
						}
					}
					catch (IOException e)
					{
						// A partial copy would be skipped as existing by every later call.
						dstFile.delete();
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{

							}
						}

						if (outStream != null)
						{
							try
							{
								outStream.flush();
								outStream.close();
							}
							catch (IOException e)
							{

							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * Starts the service if needed and passes it the given flag.
	 * 
	 * @param update boolean
	 * @param c Context
	 */
	public static void updateService(final boolean update, final Context c)
	{
		ServiceStarter.start(c);
		LocalService.getInstance().update(update);
	}

	/**
	 * Creates a holder for a screen dim wakelock, which keeps the CPU awake and the screen dimmed, together
	 * with a wifi lock.
	 * 
	 * @param tag - A string identifying a wakelock.
	 * @param context - The caller's env.
	 * @return a {@link WakeLockHolder} object which provides convenience methods to access, grab, check the
	 * status or release a wakelock.
	 */
	public static WakeLockHolder createScreenDimWakeLockHolder(final String tag, final Context context)
	{
		return new WakeLockHolder(tag, context, PowerManager.SCREEN_DIM_WAKE_LOCK);
	}

	/**
	 * Checks if there's any Google account on this device.
	 * 
	 * @param c - The caller's env.
	 * @return true if there's any Google account on this device, false otherwise.
	 */
	public static boolean hasGoogleAccount(final Context c)
	{
		final AccountManager manager = AccountManager.get(c);
		// Only accounts of type "com.google" count; a null array is treated as none.
		final Account[] accounts = manager.getAccountsByType("com.google");
		return accounts != null && accounts.length > 0;
	}

	/**
	 * Lets us know if this is supported filetype for us
	 * 
	 * @param filename
	 * @return true if this is a supported filetype
	 */
	public static boolean isAudioFile(String filename)
	{
		// Case-sensitive suffix test with no dot, so "song.MP3" is rejected and any name ending in
		// "mp3" is accepted.
		return (filename.endsWith("mp3") || filename.endsWith("m4a"));
	}
}
