package com.dortatia.musicdropnplay.fileexplorer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatia.musicdropnplay.ExplorerTab;
import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.MainHost;
import com.dortatia.musicdropnplay.R;
import com.dortatia.musicdropnplay.listener.FetchListener;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dropbox.client2.DropboxAPI.Entry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

/** The main view of file explorer tab */
public final class FileExplorer extends ExplorerTab
{
    /** A root view is considered as a container. */
    private final RelativeLayout rootView;
    final MainHost host;
    /** text view of favorite count */
    private final TextView countText;
    /** playlist entries of the songs shown so far, by path */
    protected final Hashtable selectedItems;
    /** songs selected while browsing, committed when the back button is pressed */
    protected final ArrayList addedSongs;
    /** songs that a scan of a folder selected */
    protected final ArrayList pendingSongs;
    private final FileListAdapter adapter;
    private final ListView fileList;
    /** cache for parent path */
    private final Stack pathStack;
    /**
     * Fetched folders by requested path. openFolder reads from it unless refresh is true; onClose
     * and resetPath empty it.
     */
    final Hashtable folderCache;
    private final ImageButton backButton;
    /**
     * Starts at the root. It is kept across onClose, so the explorer reopens on the last folder
     * unless resetPath ran.
     */
    String currentFolder = "/";
    /** the last ResultState set, checked before forwarding scan errors */
    private ResultState scanErrorState = null;
    /** the last ResultState set, checked before forwarding scan completion */
    private ResultState scanDoneState = null;
    /** The explorer state */
    private ExplorerState state = null;
    
    /**
     * Inflates the explorer layout and sets up the file list,
     * the song count label and the buttons.
     */
    public FileExplorer(MainHost host)
    {
        this.host = host;
        LayoutInflater inflater = (LayoutInflater)this.host.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout)inflater.inflate(R.layout.fileexplorer, null, false);
        selectedItems = new Hashtable();
        addedSongs = new ArrayList();
        pendingSongs = new ArrayList();
        pathStack = new Stack();
        
        fileList = (ListView)this.rootView.findViewById(R.id.filelist);
        folderCache = new Hashtable();
        
        // Built after selectedItems and addedSongs exist, because the adapter constructor keeps
        // references to both.
        adapter = new FileListAdapter(this.host.getContext(), this, this.host);
        fileList.setAdapter(adapter);
        
        countText = (TextView)this.rootView.findViewById(R.id.tv_num_of_songs);

        ImageButton btnRefresh = (ImageButton)this.rootView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new RefreshClickListener(this));
        
        backButton = (ImageButton)this.rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BackClickListener(this));
        
        ImageButton btnMenu = (ImageButton)this.rootView.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new MenuClickListener(this));
        
        // The explorer starts in BrowseState, so a scan is accepted until a ResultState replaces
        // it.
        state = new BrowseState(this);
    }
    
    /** @return The root view of the explorer */
    @Override
    public final View getRootView() { return rootView; }
    
    /**
     * Clears adapter, adds in new items and refreshes list view.
     * 
     * This method is only called in UI and async callback task,
     * which are both in main thread.
     * 
     * @param folder folder to show; nothing is shown if it is null
     */
    @SuppressWarnings("unchecked")
    void showFolder(Entry folder)
    {
        // The label is refreshed even when folder is null.
        updateCountLabel();
        if (folder == null)
            return;
        // The adapter rows are cleared before the rebuild. folder.contents itself is changed below,
        // and that same object sits in folderCache.
        if (adapter.getCount() > 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            fileList.invalidateViews();
        }
        String parentPath = folder.parentPath();
        // When folder.parentPath() is non-empty, a back row whose path is that value is put first,
        // with isDir set and named "back2parent" for its icon. Because the folder may be the cached
        // object, checking the first item stops repeat showings from inserting it twice.
        if (!parentPath.equals("")) {
            Entry parent = new Entry(null) ;
            parent.path = parentPath;
            parent.icon = "back2parent";
            parent.isDir = true;
            parent.setDisplayName("");
            if (folder.contents.size() == 0) {
                folder.contents.add(0, parent);
            }
            else {
                Entry first = (Entry)folder.contents.get(0);
                if (!first.path.equals(parent.path))
                    folder.contents.add(0, parent);
            }
        }
        // Two passes: entries with isDir set are listed first, then audio files. Anything else is
        // not listed.
        for (Entry e : (List<Entry>)folder.contents) {
            if (e.isDir)
                adapter.add(e);
        }
        for (Entry e : (List<Entry>)folder.contents) {
            if (!e.isDir && MediaUtils.isAudioFile(e.fileName().toLowerCase()))
                adapter.add(e);
        }
        fileList.invalidateViews();
    }
    
    /** Starts scanning job in local service */
    static void scanPath(String path, FetchListener cb) {
        LocalService service = LocalService.getInstance();
        service.scanFolder(path, cb);
    }
    
    /**
     * Applies to every audio row currently in the adapter, creating entries for rows that getView
     * has not drawn yet.
     */
    private void setAllSelected(boolean selected)
    {
        Entry folder;
        PlaylistEntry pe;
        for(int i=0; i<adapter.getCount(); i++) {
            folder = (Entry)adapter.getItem(i);
            if (!folder.isDir && MediaUtils.isAudioFile(folder.fileName().toLowerCase())) {
                if (this.selectedItems.containsKey(folder.path)) {
                    pe = (PlaylistEntry)this.selectedItems.get(folder.path);
                }
                else {
                    pe = new PlaylistEntry(folder.fileName(), folder.path, folder.bytes);
                    this.selectedItems.put(folder.path, pe);
                }
                pe.setSelected(selected);
                if (selected) {
                    if (!this.addedSongs.contains(pe))
                        this.addedSongs.add(pe);
                }
                else {
                    this.addedSongs.remove(pe);
                }
            }
        }
        updateCountLabel();
        // invalidateViews makes getView redraw the buttons from the updated entries.
        fileList.invalidateViews();
    }
    /**
     * Commits the selection changes to the music dnp database and the
     * playlists, then changes to the playlist tab.
     */
    final void commitSelection()
    {
        // Every entry in selectedItems is written to the database, selected or not.
        LocalService service = LocalService.getInstance();
        Set paths = this.selectedItems.keySet();
        
        // The current entry is captured before any removal, so it can be set current again after
        // the playlists change.
        PlaylistEntry ip = this.host.playlistTab.getPlaylists().getCurrentEntry();
        for (String path : (Set<String>)paths) {
            PlaylistEntry pe = (PlaylistEntry)this.selectedItems.get(path);
            boolean dbAdded = pe.isSelected();
            this.host.database.setSelected(path, dbAdded);
            // If a song has just been removed from dnp history
            // Delete all instances of that song from the local playlists
            if (!dbAdded) {
                host.playlistTab.getPlaylists().removeEntry(pe);
                // If the song is currently playing, stop it
                // and restore the playback state afterwards.
                if (ip != null && ip.equals(pe)) {
                    service.stopPlayback(new ServiceResultListener(this, service));
                    // ip == null indicates that the current song is not in the local playlists
                    ip = null;
                }
            }
        }
        // Handle the songs selected while browsing
        for (Object o : this.addedSongs) {
            PlaylistEntry pe = (PlaylistEntry)o;
            assert pe.isSelected();
            
            service.findPlaylist(pe.getPath(), new BrowsedSongAddListener(this, pe));
            service.updateEntry(pe);
        }
        // addedSongs is cleared here but pendingSongs is not; onShow and the next scan clear it.
        this.addedSongs.clear();
        // Handle new songs
        for (Object o : this.pendingSongs) {
            PlaylistEntry pe = (PlaylistEntry)o;
            assert pe.isSelected();
            
            service.findPlaylist(pe.getPath(), new PlaylistAddListener(this, pe));
            service.updateEntry(pe);
        }
        // ip is still non-null only if the current song was not unselected above.
        if (ip != null) {
            host.playlistTab.getPlaylists().setCurrentEntry(ip);
            this.host.playlistTab.onCurrentEntryChanged();
        }
        // Order: the playlist tab is refreshed, then the database and service are saved, then the
        // tab is shown.
        host.playlistTab.refresh();
        host.database.save();
        service.saveChanges();
        this.host.showTab(this.host.playlistTab);
    }    
    /**
     * @return Number of selected songs
     */
    private int countSongs()
    {
        // The result is all playlist paths plus selected paths, minus unselected ones; the TreeSet
        // drops duplicates. Example: playlists hold A and B, A is unselected and C selected,
        // giving {B, C} and a count of 2.
        Set paths = this.selectedItems.keySet();
        Set result = new TreeSet();
        result.addAll(this.host.playlistTab.getPlaylists().getPaths());
        for (String path : (Set<String>)paths) {
            PlaylistEntry pe = (PlaylistEntry)this.selectedItems.get(path);
            if (pe.isSelected()) {
                result.add(pe.getPath());
            }
            else {
                result.remove(pe.getPath());
            }
        }
        return result.size();
    }
    
    /** display an error message with duration of 2000 milliseconds */
    final void showScanError(int code) {
        AlertDialog dialog = new AlertDialog.Builder(this.host.getContext()).create();
        String msg = this.host.getContext().getResources().getString(R.string.scan_error);
        dialog.setMessage(msg + " [" + code + "]");
        this.host.showDialog(dialog, 2000L);
    }
    
    /**
     * Both fields take the latest ResultState. A BrowseState leaves them untouched, so once a scan
     * ends they no longer equal state and late callbacks are ignored.
     */
    final void setState(ExplorerState state) {
        if (state instanceof ResultState) {
            scanErrorState = (ResultState) state;
            scanDoneState = (ResultState) state;
        }
        this.state = state;
    }
    /** Pushes the current folder to the path stack before the specified path
     *  is opened; the virtual playlist path resets the stack.
     *
     * @param path path about to be opened
     */
    public final void pushPath(final String path) {
        // The virtual playlist path resets the stack, so going back from the first folder leaves
        // the explorer.
        if (path.equals("###PLAYLIST###")) {
            pathStack.clear();
            pathStack.push("###PLAYLIST###");
        }
        else {
            // Opening the current folder again pushes nothing, so it adds no extra back step.
            if (!currentFolder.equals(path)) {
                pathStack.push(currentFolder);
            }
        }
    }
    /** Opens a specified folder in dropbox */
    public final void openFolder(final String path, final boolean refresh) {
        // currentFolder changes before the fetch completes, so a refresh or scan during loading
        // uses the new path.
        currentFolder = path;
        if (!folderCache.containsKey(currentFolder) || refresh) {
            ProgressDialog dialog = new ProgressDialog(this.host.getContext());
            String msg = this.host.getContext().getResources().getString(R.string.msg_retrieving_files);
            dialog.setMessage(msg);
            this.host.showDialog(dialog);
            LocalService service = LocalService.getInstance();
            // FetchResultCallback delivers the result on the main handler, where this dialog is
            // dismissed.
            service.fetchFolder(path, new FetchResultCallback(this, path));
        }
        else {
            // A cached folder is shown at once, with no dialog.
            showFolder((Entry)folderCache.get(path));
        }
    }
    
    @Override
    public final boolean createContextMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fileexp_context, menu);
        return true;
    }
    
    @Override
    public final boolean onMenuItemSelected(MenuItem item)
    {
        ScanCancelListener cancelListener;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.select_all:
                setAllSelected(true);
            break;
            case R.id.unselect_all:
                setAllSelected(false);
            break;
            case R.id.scan_this_folder:
                ProgressDialog dialog = new ProgressDialog(this.host.getContext());
                // In BrowseState this starts a scan. In ResultState scan does nothing, and only
                // the dialog is shown.
                pendingSongs.clear();
                String msg = this.host.getContext().getResources().getString(R.string.fetching_mp3_files);
                state.scan(currentFolder, new FileFetchCallback(this, dialog, msg));
                dialog.setMessage(msg);
                cancelListener = new ScanCancelListener(this);
                // Cancelling the dialog discards the scan through the current state.
                dialog.setOnCancelListener(cancelListener);
                this.host.showDialog(dialog);
            break;
            default:
                return false;
        }
        return true;
    }
        
    @Override
    public final void onPause()
    {
    }
    
    final void onScanError(int code) {
        // Errors are forwarded only while state is the last ResultState set. After it rolls back
        // to BrowseState, late errors are dropped.
        if (scanErrorState == state) {
            state.onError(code);
        }
    }
    
    @Override
    public final boolean canGoBack() { return true; }
    /** Opens the parent folder or play list if current folder is the root folder */
    @Override
    public final void goBack() {
        // onShow always pushes the playlist marker, so the stack has at least that entry after the
        // explorer is shown.
        assert pathStack.size() > 0;
        String path = (String)pathStack.pop();
        // Using virtual path name to tell the caller to change to Playlist tab
        if (path.equals("###PLAYLIST###"))
            this.host.showTab(this.host.playlistTab);
        else
            this.openFolder(path, true);
    }
        
    @Override
    public final void onShow()
    {
        // All selection state is dropped on show, so toggles not committed during a previous visit
        // are lost. The stack is reset to the playlist marker and the current folder is fetched
        // again.
        selectedItems.clear();
        addedSongs.clear();
        pendingSongs.clear();
        pushPath("###PLAYLIST###");
        openFolder(currentFolder, true);
    }
    
    @Override
    public final void onClose()
    {
        // The folder cache is cleared here, but currentFolder and the path stack are kept.
        selectedItems.clear();
        addedSongs.clear();
        pendingSongs.clear();
        folderCache.clear();
    }
    
    public final void resetPath()
    {
        currentFolder = "/";
        folderCache.clear();
    }
    
    /** update number of favorite */
    public final void updateCountLabel()
    {
        String msg = MediaUtils.selectString(countSongs(), R.string.song_is_added, R.string.songs_are_added, this.host.getContext().getResources());
        StringBuilder sb = new StringBuilder();
        sb.append(countSongs());
        sb.append(" ").append(msg);
        countText.setText(sb.toString());
    }
    /** Invoked when the scan dialog is cancelled in order to stop the scanner.
     *  <br>
     *  It also unselects the songs found so far.
     */
    final void discardPending()
    {
        // The dialog is dismissed and the scan stopped before the found songs are unselected.
        this.host.dismissDialog();
        LocalService.getInstance().stopScan();
        for (int i=0; i<pendingSongs.size(); i++) {
            PlaylistEntry pe = (PlaylistEntry)pendingSongs.get(i);
            pe.setSelected(false);
        }
        pendingSongs.clear();
        adapter.notifyDataSetChanged();
        updateCountLabel();
    }
    /** Displays the final result in a dialog and commits the selection */
    final void onScanFinished()
    {
        // The message is built before commitSelection, which leaves pendingSongs as is, so the
        // count shown is the number of songs the scan selected.
        AlertDialog dialog = new AlertDialog.Builder(this.host.getContext()).create();
        
        String filesAdded = host.getContext().getResources().getString(R.string.files_added);
        String scanFinished = host.getContext().getResources().getString(R.string.finish_scanning);
        dialog.setMessage(scanFinished+ "!\n" + pendingSongs.size() + " " + filesAdded + "!");
        this.host.showDialog(dialog, 2000L);
        commitSelection();
    }
    
    final ExplorerState getState() { return state; }
    
    final void notifyStateDone() {
        // Forwarded once per ResultState: onFinish installs a BrowseState, so a repeat
        // notification is ignored.
        if (scanDoneState == state) {
            state.onFinish();
        }
    }
}
