package com.dortatia.musicdropnplay.fileexplorer;

import android.app.ProgressDialog;

import com.dortatia.musicdropnplay.R;
import com.dortatia.musicdropnplay.listener.FetchListener;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dropbox.client2.DropboxAPI.Entry;

import java.util.List;

/** The listener for handling scanned file */
final class FileFetchCallback implements FetchListener {
    
    private FileExplorer explorer;
    private ProgressDialog progressDialog;
    private String message;
    
    FileFetchCallback(FileExplorer explorer, ProgressDialog progress, String msg) {
        this.explorer = explorer;
        this.progressDialog = progress;
        this.message = msg;
    }
    /** Tells the explorer that the scan is done */
    @Override
    public final void onFinish() { this.explorer.notifyStateDone(); }
    /** ExplorerState error handler */
    @Override
    public final void onFetchError(int code) { this.explorer.onScanError(code); }
    /**
     * This will be triggered constantly whenever the scanner finds any audio file.
     * Add the found song to a selected list if it was not already existed.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onFilesFetched(final List files) {
        // Batches still queued when the scan was cancelled are dropped.
        if (!(explorer.getState() instanceof ResultState))
            return;
        // Runs once per batch from the scanner. An entry already in selectedItems is reused, so a
        // song shown while browsing and found by the scan is one object.
        PlaylistEntry pe;
        for (Entry e : (List<Entry>)files) {
            if (explorer.selectedItems.containsKey(e.path)) {
                pe = (PlaylistEntry)explorer.selectedItems.get(e.path);
            }
            else {
                pe = new PlaylistEntry(e.fileName(), e.path, e.bytes);
                // As on a row's first sight, the selection comes from the database.
                pe.setSelected(explorer.host.database.isSelected(e.path));
                explorer.selectedItems.put(e.path, pe);
            }
            // A song already selected or pending, or a path reported twice, is pending once, so
            // it is counted once and a cancelled scan unselects only what the scan selected.
            if (!pe.isSelected()) {
                pe.setSelected(true);
                this.explorer.pendingSongs.add(pe);
            }
        }
        String loc = explorer.host.getContext().getResources().getString(R.string.files_added);
        // message holds the dialog text given at construction. Example: with 12 pending songs
        // this shows that text, a blank line, then "12 " and the files_added string.
        this.progressDialog.setMessage(this.message + "\n\n" + this.explorer.pendingSongs.size() + " " + loc);
    }
}
