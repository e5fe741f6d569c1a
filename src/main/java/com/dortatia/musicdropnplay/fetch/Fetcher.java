/*
 * Fetches tag metadata for a list of track URLs one at a time, keeping the list, the index, the
 * callback and the wake lock as state shared with its listener objects. The current FetchListener
 * decides what startFetch and reset do, starting as FetchNextState and switching to
 * FetchFlowListener during a run. Work is posted to workerHandler and results come back through
 * mainHandler, where a listener identity check drops stale ones.
 */
package com.dortatia.musicdropnplay.fetch;

import android.content.Context;
import android.os.Handler;

import com.dortatia.musicdropnplay.player.PlaylistCallback;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dortatia.musicdropnplay.util.NetworkUtil;
import com.dortatia.musicdropnplay.util.WakeLockHolder;

import java.io.File;
import java.util.List;

public final class Fetcher {

	private CacheManager client;
	final Handler workerHandler;
	final Context context;
	final Handler mainHandler = new Handler();
	private FetchListener listener = null;
	PlaylistCallback target;
	List<String> items = null;
	int index = 0;
	WakeLockHolder lock;
	
	/**
	 * Constructor
	 */
	public Fetcher(CacheManager client, Handler handler, Context context) {
		this.workerHandler = handler;
		this.client = client;
		this.context = context;
		this.lock = MediaUtils.createScreenDimWakeLockHolder("FetcherLock",
				context);
		listener = new FetchNextState(this);
	}
	
	public final FetchListener getListener() {
		return listener;
	}
	
	public final void setListener(FetchListener listener) {
		this.listener = listener;
	}

	final void fetchFromFile(File file, String path, FetchListener l) {
		workerHandler.post(new FileReadTask(this, file, path, l));
	}

	final void fetchTrack(String url, FetchListener listener) {
		// Offline, no request is made; ProgressNotifyTask reports status 1 so the run marks and
		// skips this track.
		if (!NetworkUtil.getInstance(context).isConnected())
			mainHandler.post(new ProgressNotifyTask(this, listener));
		else
			client.requestFile(url, new ForwardingCallback(this, listener),
					true, false);
	}
	
	public final void startFetch(List<String> urlSet,
			PlaylistCallback callback) {
		listener.onStart(urlSet, callback);
	}
	
	public final void reset() {
		listener.onReset();
	}
	
	final void clearState() {
		this.target = null;
		this.items = null;
		this.index = 0;
	}
}
