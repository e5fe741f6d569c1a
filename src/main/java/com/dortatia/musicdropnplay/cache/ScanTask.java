/*
 * Deletes each parseable saver file in the cache folder and collects its params[0] string, then
 * reloads the manager's index and posts the list as a ScanResultTask. ScanDoneTask is posted on
 * every path that returns normally, including when storage is unmounted or the folder is missing.
 */
package com.dortatia.musicdropnplay.cache;

import android.os.Environment;

import com.dortatia.musicdropnplay.player.stream.StreamSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

final class ScanTask implements Runnable {
	final ManagerHolder owner;

	ScanTask(ManagerHolder holder) {
		owner = holder;
	}

	@Override
	public final void run() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File folder = new File(StreamSession.CACHE_DIR);
			if (folder.isDirectory()) {
				ArrayList cacheUrls = new ArrayList();
				String[] children = folder.list();
				for (int i = 0; i < children.length; i++) {
					File child = new File(folder, children[i]);
					FileInputStream rin;
					try {
						rin = new FileInputStream(child);
					} catch (FileNotFoundException e) {
						// A file that can't be opened is skipped and kept.
						continue;
					}
					Object[] params = StreamSession.readSaverFile(rin);
					try {
						rin.close();
					} catch (IOException ioe) {}
					if (params != null) {
						cacheUrls.add((String) params[0]);
						child.delete();
					}
				}
				// The index is reloaded after the deletions, so the file list and cacheSize
				// reflect what remains on disk.
				owner.manager.loadCacheIndex();
				owner.manager.mainHandler.post(new ScanResultTask(this, cacheUrls));
			}
		}
		owner.manager.mainHandler.post(new ScanDoneTask(this));
	}
}
