/*
 * Records a resolved key with its creation time in milliseconds; lookup treats entries older than
 * two hours as expired.
 */
package com.dortatia.musicdropnplay.cache;

final class CacheEntry {
	private CacheManager manager;
	String key;
	long timestamp;

	CacheEntry(CacheManager owner, String localKey) {
		manager = owner;
		key = localKey;
		timestamp = System.currentTimeMillis();
	}
}
