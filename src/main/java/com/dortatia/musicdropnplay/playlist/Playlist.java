package com.dortatia.musicdropnplay.playlist;

/** The cache state of a track. */
public enum Playlist {
    UNCACHED, CACHED, UNKNOWN
}
