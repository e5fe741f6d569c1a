/*
 * Active state while a URL list is walked: for the item at fetcher.index it either reads tags from
 * the cached copy or requests the track, and each outcome marks or adds that track, advances the
 * index and starts the next item. When the list runs out or a request ends with a status other
 * than 1, it finishes the target, clears the shared state, releases the wake lock and hands
 * control back to a new FetchNextState.
 */
package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.util.NetworkUtil;

import java.io.File;

public final class FetchFlowListener extends FetchListener {
	
	private Fetcher fetcher;

	/**
	 * Constructor
	 */
	FetchFlowListener(Fetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	/**
	 * Replacing this listener makes every callback still in flight for it fail its identity check
	 * and be ignored.
	 */
	@Override final void onReset() {
		fetcher.clearState();
		fetcher.lock.release();
		fetcher.setListener(new FetchNextState(fetcher));
	}

	@Override final void onResult(int status) {
		// Status 0 marks the track with 0 and any other status with 1; for example status 1 at
		// index 0 of three items marks item 0, then fetches item 1.
		fetcher.target.setTrackStatus(fetcher.items.get(fetcher.index),
				status == 0 ? 0 : 1);
		fetcher.index++;
		if (status == 1) {
			if (fetcher.index < fetcher.items.size()) {
				String url = fetcher.items.get(fetcher.index);
				if (CacheManager.getCacheState(url) == CacheState.CACHED) {
					// A cached track is read from the file named by the URL's hashCode under
					// CACHE_DIR instead of being requested again.
					File file = new File(StreamSession.CACHE_DIR +
							url.hashCode());
					fetcher.fetchFromFile(file, url, this);
				}
				else {
					fetcher.fetchTrack(url, this);
				}
			}
			else {
				/* done, item set empty */
				fetcher.target.finish();
				fetcher.clearState();
				fetcher.lock.release();
				fetcher.setListener(new FetchNextState(fetcher));
			}
		}
		else {
			fetcher.target.finish();
			fetcher.clearState();
			fetcher.lock.release();
			fetcher.setListener(new FetchNextState(fetcher));
		}
	}

	@Override final void onSource(String path) {
		if (!NetworkUtil.getInstance(fetcher.context).isConnected())
			fetcher.mainHandler.post(new NotifyCompleteTask(fetcher, this));
		else
			fetcher.workerHandler.post(new UrlDownloadTask(fetcher, path,
					this));
	}

	@Override final void onMetadata(String title, String artist, String album) {
		String url = fetcher.items.get(fetcher.index++);
		Track track = new Track(url, title, artist, album);
		fetcher.target.addTrack(track);
		if (fetcher.index < fetcher.items.size()) {
			String u = fetcher.items.get(fetcher.index);
			if (CacheManager.getCacheState(u) == CacheState.CACHED) {
				File file = new File(StreamSession.CACHE_DIR + u.hashCode());
				fetcher.fetchFromFile(file, u, this);
			}
			else
				fetcher.fetchTrack(u, this);
		}
		else {
			/* done, item set empty */
			fetcher.target.finish();
			fetcher.clearState();
			fetcher.lock.release();
			fetcher.setListener(new FetchNextState(fetcher));
		}
	}

	@Override final void onUnreadable() {
		fetcher.target.setTrackStatus(fetcher.items.get(fetcher.index), 1);
		fetcher.index++;
		if (fetcher.index < this.fetcher.items.size()) {
			String u = this.fetcher.items.get(fetcher.index);
			if (CacheManager.getCacheState(u) == CacheState.CACHED) {
				File file = new File(StreamSession.CACHE_DIR + u.hashCode());
				this.fetcher.fetchFromFile(file, u, this);
			}
			else
				fetcher.fetchTrack(u, this);
		}
		else {
			/* done, item set empty */
			fetcher.target.finish();
			fetcher.clearState();
			fetcher.lock.release();
			fetcher.setListener(new FetchNextState(fetcher));
		}
	}
}
