/*
 * Builds the rows of the explorer list from the Dropbox entries that FileExplorer.showFolder adds.
 * An audio file row shows a select button whose image follows its PlaylistEntry in the shared
 * selectedItems table, and that entry is created from the database the first time the path is
 * seen. Folders and the parent row get an icon and hide the button. Each row gets its own
 * ItemClickListener bound to its position, which opens folders or toggles selection through the
 * same shared collections.
 */
package com.dortatia.musicdropnplay.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatia.musicdropnplay.MainHost;
import com.dortatia.musicdropnplay.R;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dropbox.client2.DropboxAPI.Entry;

import java.util.ArrayList;
import java.util.Hashtable;

/** The list adapter of folder list view */
public final class FileListAdapter extends ArrayAdapter {
    
    /**
     * Keys are matched against folder.icon. "back2parent" is the value showFolder gives the parent
     * row; any other row falls back to the default folder icon.
     */
    private static final Hashtable folderIcons = new Hashtable();
    static {
        folderIcons.put("back2parent", R.drawable.parent_folder);
    }
    private final Context context;
    final FileExplorer explorer;
    private final MainHost host;
    /** favorite kept in and retrieved from music dnp database */
    final Hashtable selectedItems;
    /** favorite that would become favorite when user presses commit button */
    final ArrayList addedSongs;
    
    @SuppressWarnings("unchecked")
    public FileListAdapter(Context context, FileExplorer explorer, MainHost host)
    {
        // Starts with an empty list; rows arrive through add() in FileExplorer.showFolder, and
        // top_view names the text view that the base ArrayAdapter works with.
        super(context, R.layout.file_list_item, R.id.top_view, new ArrayList());
        assert context != null;
        assert explorer != null;
        assert host != null;
        this.context = context;
        this.explorer = explorer;
        this.host = host;
        // Both collections are the explorer's own objects, so changes made here show in its count
        // and commit.
        this.selectedItems = explorer.selectedItems;
        this.addedSongs = explorer.addedSongs;
    }
    /** Generates text label and icon for a given item from dropbox folder */
    @Override
    public final View getView(int pos, View view, ViewGroup parent)
    {
        Entry folder = (Entry)this.getItem(pos);
        // Recycled views are reused as they come, so the widgets below are reset or set again for
        // each row, or a previous row's icon or button state would show.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.file_list_item, parent, false);
        }
        ImageView checkedOut = (ImageView)view.findViewById(R.id.checkin_annotation);
        checkedOut.setImageDrawable(null);
        
        ImageView icon = (ImageView)view.findViewById(R.id.file_icon);
        icon.setImageDrawable(null);
        ImageButton imgAdd2Playlist = (ImageButton)view.findViewById(R.id.added_icon);
        
        TextView descView = (TextView)view.findViewById(R.id.bottom_view);
        descView.setText(folder.size);
        
        int iconId;
        if (!folder.isDir && MediaUtils.isAudioFile(folder.fileName().toLowerCase())) {
            imgAdd2Playlist.setVisibility(View.VISIBLE);
            // First sight of this path: the selection comes from the database, and the entry is
            // stored so later redraws, clicks and commitSelection share one object. When the
            // database says unselected, the new entry is marked unselected.
            if (!selectedItems.containsKey(folder.path)) {
                boolean selected = this.host.database.isSelected(folder.path);
                PlaylistEntry pe = new PlaylistEntry(folder.fileName(), folder.path, folder.bytes);
                if (selected) {
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_select);
                }
                else {
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_unselect);
                    pe.setSelected(false);
                }
                selectedItems.put(folder.path, pe);
            }
            else {
                // Known path: the image follows the stored entry, which clicks, select-all or a
                // scan may have changed since the database was read.
                PlaylistEntry pe = (PlaylistEntry)selectedItems.get(folder.path);
                if (pe.isSelected()) {
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_select);
                }
                else {
                    imgAdd2Playlist.setImageResource(R.drawable.btn_fileexplorer_unselect);
                }
            }
            iconId = R.drawable.default_music_album;
        }
        else {
            imgAdd2Playlist.setVisibility(View.GONE);
            // Folders and the back row: the lookup by folder.icon gives the parent arrow for
            // "back2parent"; any other key yields null and the default folder icon.
            Integer id = (Integer)folderIcons.get(folder.icon);
            if (id != null)
                iconId = id.intValue();
            else
                iconId = R.drawable.default_folder;
        }
        
        icon.setImageResource(iconId);
        TextView topView = (TextView)view.findViewById(R.id.top_view);
        topView.setText(folder.toString());
        
        // The listener is replaced on every bind because a recycled view may carry one bound to
        // another position.
        view.setOnClickListener(null);
        view.setOnClickListener(new ItemClickListener(this, pos));
        
        return view;
    }
    
}
