/*
 * Shows the service's playlist as two-line rows under a status line and keeps their tags filled
 * in. Playlist changes call redraw, which rebuilds the rows, and requestTags, which asks the
 * service for the tags of untagged songs, one request at a time. The service's answers, unreadable
 * paths and cancellations arrive on the service's thread. report queues them under a lock and
 * posts run, which applies them on the UI thread, redraws and asks for any songs still missing.
 */
package com.dortatia.musicdropnplay;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The playlist tab: the songs of the service's playlist (title and artist once known) under a
 * status line. A tap plays the song. The service reports tags and downloads on its own thread;
 * those reports are queued and applied on the UI thread by run().
 */
public final class PlaylistTab extends ExplorerTab
        implements com.dortatia.musicdropnplay.api.PlaylistCallback, DownloadCallback, AdapterView.OnItemClickListener, Runnable {
    private final MainHost host;
    private final View rootView;
    private final TextView statusText;
    private final ListView list;
    /**
     * The adapter's backing list. redraw refills it in place, so the adapter sees the new rows
     * after notifyDataSetChanged.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private final SimpleAdapter adapter;
    /** The service's playlist once loaded (MainHost.onPlaylistLoaded); empty before. */
    PlaylistResult playlists = new PlaylistResult();
    /** Tags and failures reported by the service, not yet applied (guarded by itself). */
    private final List<Object> reports = new ArrayList<Object>();
    /** The status line to show; written from any thread. */
    private volatile String status = "";
    /** Paths whose tags were asked for and not answered yet. */
    private final Set<String> asking = new HashSet<String>();
    /** Paths whose tags could not be read; they are not asked for again. */
    private final Set<String> unreadable = new HashSet<String>();
    /**
     * Mirrors the shuffle setting for the menu checkmark; both the menu and MainHost.setShuffle
     * set it.
     */
    boolean shuffle;

    PlaylistTab(MainHost host) {
        this.host = host;
        rootView = LayoutInflater.from(host.getContext()).inflate(R.layout.playlist, null, false);
        statusText = (TextView) rootView.findViewById(R.id.playlist_status);
        list = (ListView) rootView.findViewById(R.id.playlist_list);
        // The keys title and artist must match the ones redraw puts in each row; they fill text1
        // and text2 of the built-in two-line item.
        adapter = new SimpleAdapter(host.getContext(), rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "artist"}, new int[] {android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /** @return the local playlist */
    public final PlaylistResult getPlaylists() {
        return playlists;
    }

    /** An entry was added: redraw, and ask for the tags of new songs. */
    public final void notifyPlaylistChanged() {
        redraw();
        // This does nothing while a request is still answering; run() asks again after that
        // request's last answer.
        requestTags();
    }

    public final void onCurrentEntryChanged() {
        redraw();
        // With no current entry, indexOf gives -1, which scrollTo ignores.
        scrollTo(playlists.getEntries().indexOf(playlists.getCurrentEntry()));
    }

    /** Redraws the rows and asks the service for the tags of the songs not known yet. */
    public final void refresh() {
        // A request cut short never answers the rest, so a refresh asks anew.
        asking.clear();
        redraw();
        requestTags();
    }

    /** Shows the text in the status line; any thread. */
    final void showStatus(String text) {
        // The text reaches the view only in redraw, which the posted run() calls.
        status = text;
        post();
    }

    final void scrollTo(int position) {
        // Positions outside the rows, such as -1 or an index from a longer list, are ignored.
        if (position >= 0 && position < rows.size()) {
            list.setSelection(position);
        }
    }

    /** @return the file name of a Dropbox path */
    static String nameOf(String path) {
        // For example, /Music/a.mp3 gives a.mp3, and a null path gives an empty name.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    private void post() {
        Handler handler = MainHost.getHandler();
        // After MainHost.onDestroy the handler is null and the post is dropped. Several posts may
        // queue up: each run drains whatever is queued, and the later ones find nothing and only
        // redraw.
        if (handler != null) {
            handler.post(this);
        }
    }

    private void redraw() {
        rows.clear();
        PlaylistEntry current = playlists.getCurrentEntry();
        for (PlaylistEntry e : playlists.getEntries()) {
            Map<String, String> row = new HashMap<String, String>();
            // "---" is the tag readers' missing tag: the file name stands for a missing title.
            String title = "---".equals(e.getTitle()) ? e.getName() : e.getTitle();
            // The current entry's row gets the prefix "> ", so the playing song shows as "> Song".
            row.put("title", (e.equals(current) ? "> " : "") + title);
            row.put("artist", e.getArtist() == null ? "" : e.getArtist());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        statusText.setText(status);
    }

    /** Asks once for the tags of the songs that have none, unless a request is still answering. */
    private void requestTags() {
        // Only one request is answered at a time; songs added in the meantime are asked for once
        // run() sees that request's last answer.
        if (!asking.isEmpty()) {
            return;
        }
        List<PlaylistEntry> unknown = new ArrayList<PlaylistEntry>();
        for (PlaylistEntry e : playlists.getEntries()) {
            // A null artist marks a song as untagged. Paths found unreadable are never asked for
            // again, and equal entries are asked for once, so [A, B tagged, A] asks for A alone.
            if (e.getArtist() == null && !unreadable.contains(e.getPath()) && !unknown.contains(e)) {
                unknown.add(e);
                asking.add(e.getPath());
            }
        }
        if (!unknown.isEmpty()) {
            // Answers come back through onTrackUpdate, onPlaybackEvent and onFetchCancelled.
            LocalService.getInstance().fetchTags(unknown, this);
        }
    }

    /** Applies the service's reports on the UI thread, then redraws. */
    @Override
    public final void run() {
        List<Object> done;
        synchronized (reports) {
            // Copying and clearing under the lock lets the service keep reporting while the copy
            // is applied; reports that arrive now wait for the next run.
            done = new ArrayList<Object>(reports);
            reports.clear();
        }
        boolean answered = false;
        // A Track carries tags, a String is a path whose tags could not be read, and any other
        // object marks a cancelled fetch.
        for (Object o : done) {
            if (o instanceof Track) {
                Track track = (Track) o;
                for (PlaylistEntry e : playlists.getEntries()) {
                    // A download's track carries no tags when the service knows none: the entry keeps its own.
                    if (e.getPath().equals(track.getKey()) && track.getTitle() != null) {
                        e.setTags(track.getTitle(), track.getArtist(), track.getAlbum());
                    }
                }
                // This is true only when the path was still being asked for; a download's track
                // for a path never asked for leaves answered unchanged.
                answered |= asking.remove(track.getKey());
            } else if (o instanceof String) {
                unreadable.add((String) o);
                answered |= asking.remove(o);
            } else {
                // The fetch was cancelled: nothing more will answer.
                asking.clear();
            }
        }
        redraw();
        // The last answer of a request lets the songs added meanwhile be asked for.
        if (answered && asking.isEmpty()) {
            requestTags();
        }
    }

    private void report(Object o) {
        // Locked because the service calls this from its thread while run() reads the list on the
        // UI thread.
        synchronized (reports) {
            reports.add(o);
        }
        post();
    }

    @Override
    public final void onTrackUpdate(Track track) {
        report(track);
    }

    @Override
    public final void onPlaybackEvent(String trackUri, int code) {
        // The code is dropped; run() only marks the path unreadable, so its tags are not asked for
        // again.
        report(trackUri);
    }

    @Override
    public final void onFetchCancelled() {
        // run() takes any object that is neither a Track nor a String as a cancellation.
        report(Boolean.FALSE);
    }

    @Override
    public final void onDownloadRequested(String trackUri) {
        showStatus(host.activity.getString(R.string.msg_downloading, nameOf(trackUri)));
    }

    @Override
    public final void onDownloadTrack(String trackUri, Track track) {
        // Queued like a tag answer; run() applies its tags only when the track has a title.
        report(track);
    }

    @Override
    public final void onDownloadProgress(String trackUri, int progress) {
        showStatus(host.activity.getString(R.string.msg_download_progress, nameOf(trackUri), progress));
    }

    @Override
    public final void onDownloadError(String trackUri, int errorCode) {
        showStatus(host.activity.getString(R.string.msg_download_error, nameOf(trackUri), errorCode));
    }

    @Override
    public final void onDownloadCancelled() {
        showStatus(host.activity.getString(R.string.msg_download_cancelled));
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions equal entry indexes because redraw builds one row per entry, in order.
        LocalService.getInstance().playTrack(playlists.getEntries().get(position));
    }

    @Override
    public final View getRootView() {
        return rootView;
    }

    @Override
    public final boolean createContextMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist_menu, menu);
        menu.findItem(R.id.shuffle).setChecked(shuffle);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_explorer:
                host.showTab(host.explorer);
                break;
            case R.id.shuffle:
                shuffle = !shuffle;
                item.setChecked(shuffle);
                // The local field and the checkmark change first, and then the service receives
                // the same value.
                LocalService.getInstance().setShuffle(shuffle);
                break;
            case R.id.clear_caches:
                // CacheClearCallback dismisses this dialog itself, so it is not the host's current one.
                ProgressDialog dialog = new ProgressDialog(host.activity);
                dialog.setMessage(host.activity.getString(R.string.msg_clearing_caches));
                dialog.show();
                LocalService.getInstance().clearCaches(new CacheClearCallback(host, dialog));
                break;
            case R.id.download_playlist:
                // The list handed to the service is a copy, so later changes to the playlist's
                // entry list do not reach it.
                LocalService.getInstance().downloadList(new ArrayList<PlaylistEntry>(playlists.getEntries()), this);
                break;
            default:
                return false;
        }
        return true;
    }

    /** Nothing of this tab runs while the window is paused. */
    @Override
    public final void onPause() {
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final void goBack() {
        host.activity.finish();
    }

    @Override
    public final void onShow() {
        // Rebuilds the rows and the status line so that changes made while another tab was shown
        // appear.
        redraw();
    }

    /** The rows stay while another tab is shown. */
    @Override
    public final void onClose() {
    }
}
