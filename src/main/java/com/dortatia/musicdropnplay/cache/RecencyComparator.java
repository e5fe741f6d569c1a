/*
 * Compares last-modified times in reverse, so a file stamped 2000 sorts before one stamped 1000;
 * equal times compare as 0.
 */
package com.dortatia.musicdropnplay.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files newest first, so a trim removes the oldest from the end of the index.
 */
final class RecencyComparator implements Comparator<File> {
	RecencyComparator(CacheManager manager) {}

	@Override
	public final int compare(File first, File second) {
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
