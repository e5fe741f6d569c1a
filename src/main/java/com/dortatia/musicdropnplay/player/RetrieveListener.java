/*
 * Carries either a Dropbox Entry through onMetadata or an int status through onStatus.
 */
package com.dortatia.musicdropnplay.player;

import com.dropbox.client2.DropboxAPI.Entry;

/** Receives the metadata of a Dropbox path, or a status: 0 not signed in, 1 failed. */
public interface RetrieveListener {
    void onStatus(int status);
    void onMetadata(Entry entry);
}
