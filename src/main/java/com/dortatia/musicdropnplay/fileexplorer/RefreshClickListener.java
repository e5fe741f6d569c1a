/*
 * Reloads the folder being shown: openFolder with refresh set fetches it from Dropbox even when
 * folderCache already holds it.
 */
package com.dortatia.musicdropnplay.fileexplorer;

import android.view.View;

/** The OnClickListener for clicking refresh button *
 */
final class RefreshClickListener implements View.OnClickListener {
    
    private FileExplorer explorer;
    
    RefreshClickListener(FileExplorer explorer) { this.explorer = explorer; }
    @Override
    public final void onClick(View src) {
        this.explorer.openFolder(this.explorer.currentFolder, true);
    }
}
