package com.dortatia.musicdropnplay.fileexplorer;

/**
 * An explorer state that tracks scanning progress and handles result.
 * 
 * This state would be in effect until the scan is finished, when
 * play list in the main activity is updated.
 */
public final class ResultState extends ExplorerState {
    
    ResultState(FileExplorer explorer) { this.explorer = explorer; }
    /**
     * Stops scanning and rolls back to browse state.
     */
    @Override
    final void onDiscard() {
        // Every exit installs a new BrowseState so a later scan can start. The checks in
        // FileExplorer then keep further callbacks from reaching this object.
        this.explorer.discardPending();
        this.explorer.setState(new BrowseState(this.explorer));
    }
    /**
     * Handles the result when the scan is interrupted by an error,
     * displays corresponding message and rolls back to browse state.
     */
    @Override
    final void onError(final int errorCode) {
        explorer.showScanError(errorCode);
        this.explorer.setState(new BrowseState(this.explorer));
    }
    /**
     * Handles the result when the scan is successfully finished, displays
     * prompt message, commits the result and rolls back to browse state.
     */
    @Override
    final void onFinish() {
        // The commit runs before the state changes, so state still equals this ResultState during
        // onScanFinished.
        explorer.onScanFinished();
        this.explorer.setState(new BrowseState(this.explorer));
    }
}
