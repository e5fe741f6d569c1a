package com.dortatia.musicdropnplay.fileexplorer;

import com.dropbox.client2.DropboxAPI.Entry;

/** Runnable for successful result from Dropbox */
final class FetchSuccessRunnable implements Runnable {
    
    private FetchResultCallback result;
    private Entry item;
    
    FetchSuccessRunnable(FetchResultCallback result, Entry item) {
        this.result = result;
        this.item = item;
    }
    /** Dismisses the progress dialog, caches and shows the retrieved folder */
    @Override
    public final void run() {
        this.result.explorer.host.dismissDialog();
        // The folder is cached under the requested path, the key openFolder looks up.
        this.result.explorer.folderCache.put(this.result.folderPath, item);
        this.result.explorer.showFolder(item);
    }
}
