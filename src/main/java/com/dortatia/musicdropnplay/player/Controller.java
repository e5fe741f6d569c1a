/*
 * Keyed by track key, with the value left open as an Object.
 */
package com.dortatia.musicdropnplay.player;

/** Told when the cache state of a track changes. */
public interface Controller {
    void setEntry(String key, Object value);
}
