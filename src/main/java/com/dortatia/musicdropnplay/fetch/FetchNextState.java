/*
 * Idle state of the fetcher: starting stores the URL list and callback, and if an item remains at
 * the current index it takes the wake lock, switches to a new FetchFlowListener and fetches that
 * item from cache or network. An empty list finishes the callback at once and clears the state
 * without touching the lock.
 */
package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.player.PlaylistCallback;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.util.List;

public final class FetchNextState extends FetchListener {

	private Fetcher fetcher;

	/**
	 * Constructor
	 */
	FetchNextState(Fetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override void onStart(List<String> urlSet,
			PlaylistCallback callback) {
		fetcher.items = urlSet;
		fetcher.target = callback;

		if (fetcher.index < fetcher.items.size()) {
			fetcher.lock.acquire();
			FetchFlowListener fetchListener = new FetchFlowListener(fetcher);
			fetcher.setListener(fetchListener);
			String url = fetcher.items.get(fetcher.index);
			if (CacheManager.getCacheState(url) == CacheState.CACHED) {
				File file = new File(StreamSession.CACHE_DIR + url.hashCode());
				fetcher.fetchFromFile(file, url, fetchListener);
			}
			else {
				fetcher.fetchTrack(url, fetchListener);
			}			
		}
		else {
			/* done, item set empty */
			fetcher.target.finish();
			fetcher.clearState();
		}
	}
}
