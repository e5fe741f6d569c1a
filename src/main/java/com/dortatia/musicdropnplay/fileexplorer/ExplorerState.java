package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.listener.FetchListener;

/** An abstract state for FileExplorer */
public abstract class ExplorerState {
    
    /**
     * Set by each subclass constructor. The base methods do nothing, so calls made in the other
     * state are ignored.
     */
    FileExplorer explorer;
    /** do nothing since it only makes sense in BrowseState */
    void scan(String path, FetchListener cb) {}
    /** do nothing since it only makes sense in ResultState */
    void onFinish() {}
    /** do nothing since it only makes sense in ResultState */
    void onDiscard() {}
    /** do nothing since it only makes sense in ResultState */
    void onError(int e) {}
}
