/*
 * Delivers downloaded tags via mainHandler if the listener is unchanged; result holds title,
 * artist, album in order, and null reports the track unreadable.
 */
package com.dortatia.musicdropnplay.fetch;

final class DeliverStringsTask implements Runnable {
	private UrlDownloadTask download;
	private String[] result;

	/**
	 * Constructor
	 */
	DeliverStringsTask(UrlDownloadTask d, String[] result) {
		this.download = d;
		this.result = result;
	}

	@Override public final void run() {
		if (download.fetcher.getListener() == download.listener) {
			if (result != null)
				download.fetcher.getListener().onMetadata(result[0], result[1],
						result[2]);
			else
				download.fetcher.getListener().onUnreadable();
		}
	}
}
