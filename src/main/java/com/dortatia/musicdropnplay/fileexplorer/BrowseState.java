package com.dortatia.musicdropnplay.fileexplorer;

import com.dortatia.musicdropnplay.listener.FetchListener;

/** An explorer state that can make scan to a folder successfully */
public final class BrowseState extends ExplorerState {
    
    BrowseState(FileExplorer explorer) { this.explorer = explorer; }
    /**
     * Changes the explorer state to result state and starts scanning
     * the given folder.
     */
    @Override
    final void scan(String path, FetchListener cb) {
        // The state is switched before the scan starts, so callbacks that arrive during scanPath
        // already see a ResultState.
        this.explorer.setState(new ResultState(this.explorer));
        this.explorer.scanPath(path, cb);
    }
}
