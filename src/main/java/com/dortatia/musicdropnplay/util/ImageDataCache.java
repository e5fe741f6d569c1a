/*
 * Keeps an in-memory image cache made of TreeMaps of entries, URLs, timestamps and sizes, plus a
 * pending queue. The constructor restores the URL, timestamp and size maps from the index file
 * "img_data_cache.dat" in the app's files directory. clearCache deletes the cached image files on
 * disk, reports the result to a ResultCallback, notifies LocalService and empties the entries map.
 */
package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.os.Handler;

import com.dortatia.musicdropnplay.LocalService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

/**
 * Handles all the caching of images.
 * 
 */
public final class ImageDataCache
{
	private Object lock = new Object();
	private Map entries;
	private Map urls;
	private Map timestamps;
	private Map sizes;

	private Queue pending;
	private Handler handler;
	private Context context;

	/**
	 * ImageDataCache constructor.
	 * 
	 * @param handler - The caller's handler.
	 * @param context - The caller's env.
	 */
	public ImageDataCache(final Handler handler, final Context context)
	{
		this.handler = handler;
		this.context = context;
		entries = new TreeMap();
		this.handler = handler;
		urls = new TreeMap();
		timestamps = new TreeMap();
		sizes = new TreeMap();
		pending = new LinkedList();

		synchronized (this)
		{
			FileInputStream fis = null;
			ObjectInputStream inputStream = null;
			// Restoring happens only when the index file exists; otherwise the maps stay as the
			// empty TreeMaps created above.
			if ((new File(context.getFilesDir(), "img_data_cache.dat")).exists())
			{
				boolean isRightFile = false;
				try
				{
					fis = context.openFileInput("img_data_cache.dat");
					inputStream = new ObjectInputStream(fis);
					int magic = inputStream.readInt();

					int version = inputStream.readInt();

					// The maps are read only when both header ints match exactly; any other file
					// leaves the maps as created.
					if (magic == -18612525 && version == 1)
					{
						isRightFile = true;
					}

					if (isRightFile == true)
					{
						urls = (Map)inputStream.readObject();
						timestamps = (Map)inputStream.readObject();
						sizes = (Map)inputStream.readObject();
						if (sizes != null && urls != null && timestamps != null)
						{
							inputStream.readInt();
						}
					}
				}
				catch (Exception ignored)
				{
				}
				// Closing the ObjectInputStream also closes the FileInputStream under it, so fis
				// is closed directly only when the wrapper was never built.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException ignored)
					{
					}
				}
				else if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException ignored)
					{
					}
				}

			}
		}
	}

	/**
	 * Clears cache and prunes it.
	 * 
	 * @param listener - The caller's callback.
	 */
	public final void clearCache(final ResultCallback listener)
	{
		synchronized (lock)
		{
			final File[] files = context.getFilesDir().listFiles();
			for (final File f : files)
			{
				// Only files named with the "img_data_" prefix are deleted; the index file is
				// skipped, so it stays on disk.
				if ((f.isFile()) && (f.getName().startsWith("img_data_")) && (!f.getName().equals("img_data_cache.dat")))
				{

					// The first failed delete reports true and returns at once. That skips the
					// LocalService notification and entries.clear(), and any files after it stay
					// on disk.
					if (!f.delete())
					{
						listener.onChecked(true);
						return;
					}

				}
			}
			listener.onChecked(false);
		}
		LocalService.getInstance().onImageCacheCleared();
		entries.clear();
	}
}
