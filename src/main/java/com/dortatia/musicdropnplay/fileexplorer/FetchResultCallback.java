package com.dortatia.musicdropnplay.fileexplorer;

import android.os.Handler;

import com.dortatia.musicdropnplay.MainHost;
import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dropbox.client2.DropboxAPI.Entry;

/** The callback for listening the retrieval result from a Dropbox folder */
final class FetchResultCallback implements RetrieveListener {
    
    final FileExplorer explorer;
    final String folderPath;
    
    FetchResultCallback(FileExplorer explorer, String path) {
        this.explorer = explorer;
        this.folderPath = path;
    }
    /** Creates a runnable to capture errors from Dropbox in the main thread */
    @Override
    public final void onStatus(int result) {
        // Results are posted to the main handler so dialogs and views are touched on the main
        // thread. With no handler the error is dropped.
        Handler handler = MainHost.getHandler();
        if (null != handler) {
            handler.post(new FetchErrorRunnable(this, result, handler));
        }
    }
    /** Creates a runnable to publish result from Dropbox in the main thread */
    @Override
    public final void onMetadata(Entry result) {
        // Same handoff. With no handler the folder is neither cached nor shown, and the progress
        // dialog is not dismissed.
        Handler handler = MainHost.getHandler();
        if (handler != null) {
            handler.post(new FetchSuccessRunnable(this, result));
        }
    }
}
