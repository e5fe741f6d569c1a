/*
 * Cancelling the scan progress dialog forwards to the current state's onDiscard; only ResultState
 * acts on it, stopping the scan and unselecting the pending songs.
 */
package com.dortatia.musicdropnplay.fileexplorer;

import android.content.DialogInterface;

/** The listener for canceling scan */
final class ScanCancelListener implements DialogInterface.OnCancelListener {
    
    private FileExplorer explorer;
    
    ScanCancelListener(FileExplorer explorer) { this.explorer = explorer; }
    /** Aborts scanning process */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        explorer.getState().onDiscard();
    }
}
