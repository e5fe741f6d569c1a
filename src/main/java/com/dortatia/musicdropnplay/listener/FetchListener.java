/*
 * Implemented by the explorer; a Session holds one until ScanFinishTask clears it.
 */
package com.dortatia.musicdropnplay.listener;

import java.util.List;

/** The explorer's scan callbacks, on the UI thread. */
public interface FetchListener {
    void onFinish();
    void onFetchError(int code);
    void onFilesFetched(List entries);
}
