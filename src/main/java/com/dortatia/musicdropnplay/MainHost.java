/*
 * Connects the main window to the playback service. The activity builds one MainHost, which
 * creates the selection database, the playlist tab, the dialog controller and the file explorer,
 * and which swaps tabs and dialogs in the window. Playback reports arrive through the listener
 * methods and go on to the playlist tab. The tab's showStatus only stores text and posts a redraw,
 * so these calls work from the service thread. PlaylistTab reads the static handler through
 * getHandler, and onDestroy nulls it so that later posts are dropped.
 */
package com.dortatia.musicdropnplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.dortatia.musicdropnplay.fileexplorer.FileExplorer;
import com.dortatia.musicdropnplay.playlist.PlaybackListener;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;
import com.dortatia.musicdropnplay.util.WakeLockHolder;
import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;

/**
 * The UI controller of the main window: it owns the tabs, the one dialog shown and the selection
 * database, and it is the client the service reports playback to (on the service thread).
 */
public final class MainHost implements PlaybackListener, PositionListener {
    /** The UI thread's handler; null once the activity is gone, so late results are dropped. */
    private static Handler handler;
    /** A lock held for the UI, released by WakeLockReleaser. */
    static WakeLockHolder wakeLock;
    /** The service's playlist, as last loaded or played. */
    static PlaylistResult currentPlaylist;

    final MusicDropNPlayActivity activity;
    public final SelectionDatabase database;
    public final PlaylistTab playlistTab;
    final DialogController dialogs;
    final FileExplorer explorer;
    /** The tab shown in the window. */
    ExplorerTab current;
    /** The one dialog shown; a new one replaces it. */
    Dialog currentDialog;

    MainHost(MusicDropNPlayActivity activity) {
        this.activity = activity;
        // A no-argument Handler binds to the calling thread's looper, and the activity builds the
        // host in onCreate, so this is the UI thread. It is set before the tabs exist because
        // PlaylistTab posts its redraws through getHandler().
        handler = new Handler();
        // The explorer reads the database and the playlist tab when it is built.
        this.database = new SelectionDatabase(activity);
        this.playlistTab = new PlaylistTab(this);
        this.dialogs = new DialogController(this);
        this.explorer = new FileExplorer(this);
    }

    /** @return the UI thread's handler, or null when there is no UI */
    public static Handler getHandler() {
        return handler;
    }

    public final Context getContext() {
        return activity;
    }

    public final Activity getActivity() {
        return activity;
    }

    /** Closes the tab shown, then puts the given one in the window and shows it. */
    public final void showTab(ExplorerTab tab) {
        // Showing the tab already in the window again does not close it, so the tab only redraws
        // through onShow.
        if (current != null && current != tab) {
            current.onClose();
        }
        current = tab;
        activity.setContentView(tab.getRootView());
        // Makes the activity call onPrepareOptionsMenu again, which asks the new tab for its
        // items.
        activity.invalidateOptionsMenu();
        tab.onShow();
    }

    /** Shows the dialog in place of the one shown. */
    public final void showDialog(Dialog dialog) {
        // Showing the same dialog again keeps it instead of dismissing it first.
        if (currentDialog != null && currentDialog != dialog) {
            dialogs.dismiss(currentDialog);
        }
        currentDialog = dialog;
        dialog.show();
    }

    /** Shows the dialog and dismisses it after the given time. */
    public final void showDialog(Dialog dialog, long ms) {
        showDialog(dialog);
        // onDestroy drops the delayed dismisser along with every other pending callback.
        handler.postDelayed(new DialogDismisser(this, dialog), ms);
    }

    public final void dismissDialog() {
        if (currentDialog != null) {
            dialogs.dismiss(currentDialog);
        }
        clearCurrentDialog();
    }

    final void clearCurrentDialog() {
        currentDialog = null;
    }

    /** Hands the service's playlist to the playlist tab. */
    final void onPlaylistLoaded(PlaylistResult playlistResult) {
        currentPlaylist = playlistResult;
        // Both references point at the same result object. Nothing is redrawn here, so the rows
        // change only on the tab's next redraw, such as through refreshLists or onShow.
        playlistTab.playlists = playlistResult;
    }

    final void refreshLists() {
        playlistTab.refresh();
    }

    /** Shows the service's shuffle setting as the playlist tab's checked item. */
    final void setShuffle(boolean shuffle) {
        // Only the field changes; the checkmark follows when the options menu is next prepared
        // through createContextMenu.
        playlistTab.shuffle = shuffle;
    }

    /** The window is gone: the dialog goes and later results are dropped. */
    final void onDestroy() {
        dismissDialog();
        // Removes pending dialog dismissers and queued tab redraws, so none of them runs against a
        // closed window.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public final void onTrackReady(PlaylistEntry entry, Long position) {
        // A null entry shows the no-track message instead of a title.
        if (entry == null) {
            playlistTab.showStatus(activity.getString(R.string.msg_no_track));
        } else {
            playlistTab.showStatus(entry.getTitle());
        }
    }

    @Override
    public final void onAutoPlay(AutoPlayMode mode) {
        // Any mode other than AutoOffline shows the online message.
        if (mode == AutoPlayMode.AutoOffline) {
            playlistTab.showStatus(activity.getString(R.string.msg_auto_offline));
        } else {
            playlistTab.showStatus(activity.getString(R.string.msg_auto_online));
        }
    }

    @Override
    public final void onTrackPrepared(String trackUri, int duration, boolean updated) {
        playlistTab.showStatus(activity.getString(R.string.msg_playing, PlaylistTab.nameOf(trackUri)));
    }

    @Override
    public final void onDownloadRequested(String trackUri) {
        playlistTab.onDownloadRequested(trackUri);
    }

    @Override
    public final void onPlaybackEvent(String trackUri, int code) {
        playlistTab.showStatus(activity.getString(R.string.msg_playback_event, PlaylistTab.nameOf(trackUri), code));
    }

    /** On the UI thread: the service's current index. */
    @Override
    public final void onPositionChanged(int position) {
        playlistTab.onCurrentEntryChanged();
        // This scroll follows the one that onCurrentEntryChanged makes from the playlist's own
        // index, so the list ends up at the service's position.
        playlistTab.scrollTo(position);
    }
}
