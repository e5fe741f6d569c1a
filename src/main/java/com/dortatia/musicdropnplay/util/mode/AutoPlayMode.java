/*
 * Two modes an auto-play prompt can take: online or offline.
 */
package com.dortatia.musicdropnplay.util.mode;

/** Whether auto-play streams from Dropbox or plays from the cache. */
public enum AutoPlayMode {
    AutoOnline, AutoOffline
}
