package com.dortatia.musicdropnplay.listener;

import java.util.List;

/** The explorer's scan callbacks, on the UI thread. */
public interface FetchListener {
    void onStart();
    void onFetchError(int code);
    void onFilesFetched(List entries);
}
