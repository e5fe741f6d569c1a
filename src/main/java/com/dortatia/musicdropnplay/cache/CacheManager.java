/*
 * Keeps an on-disk track cache within a size limit and routes file, stream and redirect requests
 * through a swappable Listener whose concrete type acts as the current connection state. Public
 * request methods forward to the listener, which calls back into lookup, lookupStream,
 * postRedirect or postRelease. Those capture the current listener and post work to the worker
 * handler, and the posted tasks act only if that listener is still current when they finish. The
 * file index and cacheSize are shared state kept in step by loadCacheIndex and addToCache, which
 * puts the newest file at index 0.
 */
package com.dortatia.musicdropnplay.cache;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.dortatia.musicdropnplay.player.Controller;
import com.dortatia.musicdropnplay.player.PendingCommand;
import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dortatia.musicdropnplay.player.Sink;
import com.dortatia.musicdropnplay.settings.Settings;
import com.dortatia.musicdropnplay.player.stream.StreamScheduler;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dortatia.musicdropnplay.util.WakeLockHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;

public final class CacheManager {
	private static final int BYTES_PER_MB = 1048576; // 1mb
	private StreamScheduler scheduler;
	public long cacheSize = -1; // how much data is currently in the cache
	public Controller player;
	private Sink sink;
	/**
	 * A long, so limitMb * BYTES_PER_MB is computed in long arithmetic; 100 MB gives 104,857,600
	 * bytes without int overflow.
	 */
	private long limitMb = 0; // how much data should the max cache size be
	private ArrayList files = new ArrayList(); // index of local files
	PendingCommand server;
	private int port;
	private Listener listener = null;
	final Handler workerHandler;
	final Handler mainHandler;
	final Hashtable entries = new Hashtable();
	final Settings settings;
	WakeLockHolder lock;

	/**
	 * Sums file lengths under dir with an explicit stack instead of recursion, so deep trees don't
	 * grow the call stack; a directory whose listFiles returns null adds nothing.
	 */
	private static long measureFolder(File dir) {
		long folderSize = 0; // # bytes in folder

		Stack dirStack = new Stack(); // stack where we will store the visited
										// directories
		dirStack.clear();

		dirStack.push(dir);

		while (!dirStack.isEmpty()) {
			File currDir = (File) dirStack.pop();
			if (currDir != null) {
				File[] filesDirs = currDir.listFiles();
				if (filesDirs != null) {
					for (int i = 0; i < filesDirs.length; i++) {
						if (filesDirs[i].isDirectory()) {
							dirStack.push(filesDirs[i]);
						} else {
							long len = filesDirs[i].length();
							folderSize += len;
						}
					}
				}
			}
		}
		return folderSize;
	}

	/**
	 * Returns UNKNOWN when external storage is not mounted; otherwise CACHED only if both the
	 * cache folder and the file CACHE_DIR plus key.hashCode() exist, the same path IdleState and
	 * ProbeState open.
	 */
	public static CacheState getCacheState(String key) {
		CacheState state = CacheState.UNCACHED;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			state = CacheState.UNKNOWN;
		} else {
			String cachePath = null;
			if (new File(StreamSession.CACHE_DIR).exists()) {
				cachePath = StreamSession.CACHE_DIR + key.hashCode();
				if (!new File(cachePath).exists()) {
					cachePath = null;
				}
			}
			state = cachePath != null ? CacheState.CACHED : CacheState.UNCACHED;
		}
		return state;
	}

	/**
	 * Does nothing when storage is unmounted; a missing folder gives an empty index. The list is
	 * sorted by RecencyComparator, and eviction takes files from its end.
	 */
	final void loadCacheIndex() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheDir = new File(StreamSession.CACHE_DIR);
			File[] cacheFiles = cacheDir.listFiles();
			if (cacheFiles == null) {
				cacheFiles = new File[0];
			}
			Arrays.sort(cacheFiles, new RecencyComparator(this));
			files = new ArrayList(Arrays.asList(cacheFiles));
			cacheSize = measureFolder(cacheDir);
		}
	}

	public final Listener getListener() {
		return listener;
	}

	/**
	 * Stores the new limit and resets the scheduler. Without a callback the cache is trimmed right
	 * away on the calling thread; with one, a ResetHolder is posted to the main handler, and
	 * ResetTask in this package trims with addToCache(null, false) before posting PostTask.
	 */
	public final void setCacheLimit(int megabytes, Runnable onFinished) {
		limitMb = megabytes;
		scheduler.reset();
		if (onFinished == null) {
			addToCache(null, false);
		} else {
			mainHandler.post(new ResetHolder(this, onFinished));
		}
	}

	public final void setListener(Listener cacheListener) {
		listener = cacheListener;
	}

	public final void setSink(Sink sink) {
		this.sink = sink;
	}

	public final void setServer(PendingCommand pending) {
		server = pending;
	}

	/**
	 * Resets the scheduler and defers the task through a ManagerHolder posted to the main handler.
	 */
	public final void postWhenReady(Runnable task) {
		scheduler.reset();
		mainHandler.post(new ManagerHolder(this, task));
	}

	public CacheManager(final int localPort, final Handler workHandler, final StreamScheduler streamScheduler,
			Context context) {
		port = localPort;
		mainHandler = new Handler();
		workerHandler = workHandler;
		scheduler = streamScheduler;
		// If storage is not mounted here, loadCacheIndex does nothing and cacheSize stays at -1.
		loadCacheIndex();
		settings = new Settings();
		lock = MediaUtils.createPartialWakeLockHolder("DownloaderLock", context);
		// The manager starts in FetchListener.
		listener = new FetchListener(this);
	}

	public final void requestFile(String url, Callback callback, boolean allowPrivate, boolean allowOffline) {
		listener.onLookupRequest(url, callback, allowPrivate, allowOffline);
	}

	public final void requestStream(String url, RetrieveListener authorizer) {
		listener.onStreamRequest(url, authorizer);
	}

	public final void requestRedirect(String token, String secret) {
		listener.onRedirect(token, secret);
	}

	/**
	 * Returns true if any file was deleted. Example: limit 10 MB (10,485,760 bytes), cacheSize
	 * 10,000,000, new 1,000,000-byte file gives 11,000,000. With undoIfFull the new file is
	 * deleted and cacheSize returns to 10,000,000; otherwise older files are deleted from the end
	 * until the 514,240-byte excess is covered.
	 */
	public final boolean addToCache(File file, boolean undoIfFull) {
		boolean removed = false;
		if (file != null) {
			files.add(0, file);
			cacheSize += file.length();
		}
		if (cacheSize > limitMb * BYTES_PER_MB) {
			// With undoIfFull set, only the new file is deleted, which undoes the add; older files
			// stay.
			if (undoIfFull && file != null) {
				// The length is read before the file is deleted, because File.length() reports 0
				// for a file that no longer exists.
				cacheSize -= file.length();
				((File) files.remove(0)).delete();
				removed = true;
			} else {
				long excess = cacheSize - limitMb * BYTES_PER_MB;
				ArrayList removals = new ArrayList();
				// The loop runs from the end of the list and stops before index 0. Only deleted
				// files shrink the excess.
				for (int i = files.size() - 1; excess > 0 && i > 0; i--) {
					// A file that can't be opened is skipped and stays in the index.
					try {
						FileInputStream rin = new FileInputStream((File) files.get(i));
						Object[] params = StreamSession.readSaverFile(rin);
						try {
							rin.close();
						} catch (IOException ioe) {
							// don't worry about exceptions on close
						}
						// Only files that readSaverFile parses are deleted; each one's params[0]
						// string is collected for RemovalTask. Lengths are again read before
						// delete().
						if (params != null) {
							excess -= ((File) files.get(i)).length();
							removals.add((String) params[0]);
							cacheSize -= ((File) files.get(i)).length();
							((File) files.get(i)).delete();
							files.remove(i);
						}
					} catch (FileNotFoundException e1) {}
				}
				// The removal list is posted even when it is empty.
				mainHandler.post(new RemovalTask(this, removals));
				removed = removals.size() > 0;
			}
		}
		return removed;
	}

	public final void retry() {
		listener.onRetry();
	}

	/**
	 * With allowPrivate, an entry younger than two hours (7,200,000 ms) is answered from memory on
	 * the main handler, and an older or missing one is dropped and resolved by LoadTask on the
	 * worker handler. Without allowPrivate but with allowOffline, the callback gets a local url
	 * for the literal track url OFFLINE. With neither flag nothing is posted and the callback is
	 * never called.
	 */
	final void lookup(String key, Callback callback, boolean allowPrivate, boolean allowOffline) {
		if (allowPrivate) {
			CacheEntry entry = (CacheEntry) entries.get(key);
			if (entry != null && System.currentTimeMillis() - entry.timestamp <= 1000 * 60 * 60 * 2) {
				mainHandler.post(new CacheHitTask(this, callback, allowOffline, entry, key));
			} else {
				entries.remove(key);
				// The listener is captured now so the posted task can tell whether the state
				// changed while it ran.
				Listener nextListener = listener;
				workerHandler.post(new LoadTask(this, key, allowOffline, nextListener, callback));
			}
		} else if (allowOffline) {
			String localUrl = buildLocalUrl("OFFLINE", key);
			mainHandler.post(new UrlCallbackTask(this, callback, localUrl));
		}
	}

	final void lookupStream(String key, RetrieveListener authorizer) {
		Listener nextListener = listener;
		workerHandler.post(new RetrieveHolder(this, key, nextListener, authorizer));
	}

	final void postRedirect(String token, String secret) {
		Listener nextListener = listener;
		workerHandler.post(new RedirectTask(this, token, secret, nextListener));
	}

	final String buildLocalUrl(String trackUrl, String key) {
		return "http://localhost:" + port + "/" + URLEncoder.encode(trackUrl) + "?" + URLEncoder.encode(key);
	}

	public final void reset() {
		listener.onReset();
	}

	/**
	 * Every onReset in this package sets a LookupListener first, so that is the listener captured
	 * here; ReleaseTask calls its onStart only if it is still current.
	 */
	final void postRelease() {
		Listener nextListener = listener;
		workerHandler.post(new ReleaseHolder(this, nextListener));
	}
}
