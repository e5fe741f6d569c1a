/*
 * Entries come as a raw List, one call per folder, and status is an int code.
 */
package com.dortatia.musicdropnplay.player;

import java.util.List;

/** Receives a folder walk: each folder's audio files, an error status that ends it, or its end. */
public interface BrowseListener {
    void onError(int status);
    void onEntries(List entries);
    void onFinish();
}
