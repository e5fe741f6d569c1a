/*
 * Reads tags from a cached track file via workerHandler and posts the result, or an error task on
 * any exception, to mainHandler.
 */
package com.dortatia.musicdropnplay.fetch;

import com.dortatia.musicdropnplay.util.Mp3TagReader;
import com.dortatia.musicdropnplay.util.Mp4TagReader;
import com.dortatia.musicdropnplay.util.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FileReadTask implements Runnable {
	final Fetcher fetcher;
	final FetchListener listener;
	private File file;
	private String path;

	/**
	 * Constructor
	 */
	FileReadTask(Fetcher fetcher, File file, String path,
			FetchListener listener) {
		this.fetcher = fetcher;
		this.file = file;
		this.path = path;
		this.listener = listener;
	}

	@Override public final void run() {
		InputStream file = null;
		try {
			file = new FileInputStream(this.file);
			// The first serializedSize(path) bytes are skipped and the rest is read; for example a
			// 5000-byte file with a 120-byte skip gives the reader 4880. A path ending in .mp3, in
			// any case, selects Mp3TagReader, anything else Mp4TagReader.
			int skip = MediaUtils.serializedSize(path);
			file.skip(skip);
			String[] md = path.toLowerCase().endsWith(".mp3") ?
					Mp3TagReader.readTags(file, (int) this.file.length() -
					skip) : Mp4TagReader.readTags(file,
					(int) this.file.length() - skip, true);
			file.close();
			fetcher.mainHandler.post(new DeliverFileTask(this, md));
		}
		catch (Exception e) {
			if (file != null) {
	            try {
	                file.close();
	            } catch (IOException e1) {
	            }
	        }
			fetcher.mainHandler.post(new FileErrorTask(this));
		}
	}
}
