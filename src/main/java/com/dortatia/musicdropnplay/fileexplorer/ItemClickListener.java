package com.dortatia.musicdropnplay.fileexplorer;

import android.view.View;
import android.widget.ImageButton;

import com.dortatia.musicdropnplay.R;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dropbox.client2.DropboxAPI.Entry;

/** The OnClickListener for a file list item */
final class ItemClickListener implements View.OnClickListener {
    
    private FileListAdapter adapter;
    private int position;
    
    ItemClickListener(FileListAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }
    /** Traverses into folder if it was one, or marking or unmarking
     *  currently clicked song as favorite. */
    @Override
    public final void onClick(View src) {
        // position is fixed when getView binds this listener, so it indexes the adapter as it was
        // at that bind.
        Entry e = (Entry)this.adapter.getItem(position);
        if (e != null) {
            // Items with isDir set are opened as folders. The current folder is pushed first so goBack
            // can return to it.
            if (e.isDir) {
                this.adapter.explorer.pushPath(e.path);
                this.adapter.explorer.openFolder(e.path, false);
            }
            else if (MediaUtils.isAudioFile(e.fileName().toLowerCase())) {
                // getView stores an entry for every audio row it draws, so a clicked row already
                // has one in selectedItems.
                assert this.adapter.selectedItems.containsKey(e.path);
                PlaylistEntry pe = (PlaylistEntry)this.adapter.selectedItems.get(e.path);
                ImageButton imgAdd2Playlist = (ImageButton)src.findViewById(R.id.added_icon);
                if (!pe.isSelected()) {
                    pe.setSelected(true);
                    this.adapter.addedSongs.add(pe);
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_select);
                }
                else {
                    pe.setSelected(false);
                    this.adapter.addedSongs.remove(pe);
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_unselect);
                }
                // The label is refreshed on every toggle because it counts selections as well as
                // playlist paths.
                this.adapter.explorer.updateCountLabel();
            }
        }
    }
}
