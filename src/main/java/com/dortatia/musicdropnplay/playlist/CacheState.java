/*
 * Three states; BufferedState streams from the cache only when a track is CACHED.
 */
package com.dortatia.musicdropnplay.playlist;

/** The cache state of a track. */
public enum CacheState {
    UNCACHED, CACHED, UNKNOWN
}
