/*
 * Downloads a track over HTTP via workerHandler, reads its tags while streaming and posts them, or
 * an error task on any exception, to mainHandler.
 */
package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.util.Mp3TagReader;
import com.dortatia.musicdropnplay.util.Mp4TagReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlDownloadTask implements Runnable {
	final Fetcher fetcher;
	final FetchListener listener;
	private String url;

	/**
	 * Constructor
	 */
	UrlDownloadTask(Fetcher fetcher, String url, FetchListener listener) {
		this.fetcher = fetcher;
		this.url = url;
		this.listener = listener;
	}

	@Override public final void run() {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15000 ms, and a timeout lands in the catch as
			// an error.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
			// The .mp3 suffix check ignores case; getContentLength is -1 when the server sends no
			// length, and that value is passed to the reader as given.
			String[] md = url.toLowerCase().endsWith(".mp3") ?
					Mp3TagReader.readTags(in, connection.getContentLength()) :
					Mp4TagReader.readTags(in, connection.getContentLength(),
					true);
			in.close();
			connection.disconnect();
			fetcher.mainHandler.post(new DeliverStringsTask(this, md));
		}
		catch (Exception e) {
			if (in != null) {
	            try {
	                in.close();
	            } catch (IOException ioe) {
	            }
	        }
			if (connection != null) {
				connection.disconnect();
			}
			fetcher.mainHandler.post(new DownloadErrorTask(this));
		}
	}
}
