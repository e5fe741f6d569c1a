package com.dortatia.musicdropnplay.fileexplorer;

import android.view.View;

/** The OnClickListener for clicking back button.
 * 
 * It commits the selection, and the explorer then changes back to playlist tab. 
 * The root path of the explorer is a virtual path pointing to the playlist.
 */
final class BackClickListener implements View.OnClickListener {
    
    private FileExplorer explorer;
    
    BackClickListener(FileExplorer explorer) { this.explorer = explorer; }
    @Override
    public final void onClick(View src) {
        // Committing also switches to the playlist tab, so this button does not pop the path
        // stack.
        this.explorer.commitSelection();
    }
}
