/*
 * Tests the main window end to end on the sample account through AppHarness. Each test calls
 * start, then drives the UI with menu clicks, taps on freshly built list rows and Back, and pumps
 * the looper with waitFor, settle or later. The final checks go through the explorer's label, the
 * current alert's message, the playlist tab's paths and the selection database. Two tests use
 * reflection to build callbacks that are not public and feed them results directly. The After
 * method tears the harness down so every test starts from a clean server and service.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.dortatia.musicdropnplay.fileexplorer.FileExplorer;
import com.dortatia.musicdropnplay.listener.FetchListener;
import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dropbox.client2.DropboxAPI.Entry;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The main window on the sample account: the playlist tab, the explorer, scans and commits. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Stays null when AppHarness.start fails, and in that case start has already cleaned up.
     */
    private AppHarness app;
    private MainHost host;

    @After
    public void stop() {
        // Skipped when start never set app, so no stop runs twice.
        if (app != null) {
            app.stop();
        }
    }

    /** Starts the app and waits until the connect's progress dialog has come and gone. */
    private void start() throws Exception {
        app = AppHarness.start();
        host = app.host();
        // The connect's progress dialog must have been shown and dismissed, and no other dialog
        // may be current.
        app.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && !d.isShowing()) {
                    return host.currentDialog == null;
                }
            }
            return false;
        });
    }

    /** Waits until the dialog shown (the fetch's progress) is gone. */
    private void settle() {
        // Used after taps that begin a fetch; returns at once if no dialog is open.
        app.waitFor(() -> host.currentDialog == null);
    }

    private void later(long ms) {
        // Advances the main-looper clock by ms and runs every task that falls due, including
        // delayed dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ListView list() {
        // The list is looked up on every call, so it always reflects the current folder.
        return host.explorer.getRootView().findViewById(R.id.filelist);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Row names come from each item's toString; the parent row shows as the empty string.
            names.add(list().getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Draws the row as the list would and taps it. */
    private View tap(String name) {
        int i = names().indexOf(name);
        // Fails with the row's name when the current folder has no such row.
        assertTrue(name, i >= 0);
        // Without a convert view, getView builds a new row, and performClick runs that row's own
        // click listener.
        View row = list().getAdapter().getView(i, null, list());
        row.performClick();
        return row;
    }

    private String label() {
        return ((TextView) host.explorer.getRootView().findViewById(R.id.tv_num_of_songs)).getText().toString();
    }

    private String message() {
        // The cast fails if the current dialog is not an AlertDialog.
        return shadowOf((AlertDialog) host.currentDialog).getMessage().toString();
    }

    private void openExplorer() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.open_explorer));
        assertSame(host.explorer, host.current);
        settle();
    }

    private List<String> playlistPaths() {
        // Paths in the playlist tab's order, repeats kept.
        return host.playlistTab.getPlaylists().getPaths();
    }

    /** The activity starts, the service signs in to the stand-in, the playlist tab shows. */
    @Test
    public void startsSignedInOnThePlaylistTab() throws Exception {
        start();
        assertSame(host.playlistTab, host.current);
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The tab's root view is the first child of the content frame.
        assertSame(host.playlistTab.getRootView(), content.getChildAt(0));
        // Signed in: the account's root lists.
        openExplorer();
        assertEquals(Arrays.asList("Music", "Podcasts"), names());
        RoboMenu menu = new RoboMenu();
        // Filling a RoboMenu shows which items the explorer offers once signed in.
        app.activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.scan_this_folder) != null);
    }

    /** Root, a subfolder with its parent row, the path stack through Back, then the playlist tab. */
    @Test
    public void browsesFoldersAndGoesBack() throws Exception {
        start();
        openExplorer();
        tap("Podcasts");
        // A folder never fetched before opens with a progress dialog.
        assertTrue(host.currentDialog != null);
        settle();
        // The parent row comes first; readme.txt is not music.
        assertEquals(Arrays.asList("", "episode1.mp3"), names());
        // The parent row is an Entry that points at "/" with the back2parent icon.
        Entry parent = (Entry) list().getAdapter().getItem(0);
        assertEquals("/", parent.path);
        assertEquals("back2parent", parent.icon);
        View song = list().getAdapter().getView(1, null, list());
        // A song row shows non-empty text in its bottom view.
        assertFalse(((TextView) song.findViewById(R.id.bottom_view)).getText().toString().isEmpty());

        app.activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Music", "Podcasts"), names());
        // Folders fetched before show at once.
        tap("Podcasts");
        // A folder already fetched opens without a dialog.
        assertNull(host.currentDialog);
        // The empty-named row is the parent row.
        tap("");
        assertNull(host.currentDialog);
        assertEquals(Arrays.asList("Music", "Podcasts"), names());
        // The parent row pushed the folder it left, so Back returns there first.
        app.activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("", "episode1.mp3"), names());
        app.activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Music", "Podcasts"), names());
        app.activity.onBackPressed();
        // Back from the root with nothing left on the stack returns to the playlist tab.
        assertSame(host.playlistTab, host.current);
    }

    /** FetchErrorRunnable's alerts for status 1 and for status 0 with and without a network. */
    @Test
    public void fetchErrorsShowTheirAlerts() throws Exception {
        start();
        openExplorer();
        // The callback class is not public, so its constructor is reached by reflection.
        Constructor<?> c = Class.forName("com.dortatia.musicdropnplay.fileexplorer.FetchResultCallback")
                .getDeclaredConstructor(FileExplorer.class, String.class);
        c.setAccessible(true);
        RetrieveListener callback = (RetrieveListener) c.newInstance(host.explorer, "/none");
        Context context = app.activity;

        // Status 1 shows the failed-retrieving alert, which is gone within 2 s.
        callback.onStatus(1);
        later(0);
        assertEquals(context.getString(R.string.msg_failed_retrieving_files), message());
        later(2000);
        assertNull(host.currentDialog);

        // With restart not allowed, status 0 shows the sign-in warning and then closes it.
        app.service.restartAllowed = false;
        callback.onStatus(0);
        later(0);
        assertEquals(context.getString(R.string.dropbox_authen_failed_warning), message());
        later(2000);
        assertNull(host.currentDialog);

        // Where restart is allowed the alert stays, not cancelable, until the restart 3 s later.
        app.service.restartAllowed = true;
        callback.onStatus(0);
        // The message is read 2 s after the call and has not closed on its own.
        later(2000);
        assertEquals(context.getString(R.string.dropbox_authen_failed_rebooting), message());
        assertFalse(shadowOf(host.currentDialog).isCancelable());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, status 0 shows the failed-retrieving alert instead of a sign-in
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onStatus(0);
        later(0);
        assertEquals(context.getString(R.string.msg_failed_retrieving_files), message());
    }

    /** A path the account doesn't hold fails through the whole fetch path. */
    @Test
    public void missingFolderFailsThroughTheService() throws Exception {
        start();
        openExplorer();
        // Opens a path the sample folder lacks, so the request goes through the service and the
        // server.
        host.explorer.openFolder("/none", true);
        // ProgressDialog extends AlertDialog, so it is excluded to wait for the failure alert
        // itself.
        app.waitFor(() -> host.currentDialog instanceof AlertDialog && !(host.currentDialog instanceof ProgressDialog));
        assertEquals(app.activity.getString(R.string.msg_failed_retrieving_files), message());
    }

    /** A scan of a nested folder adds every song below it and commits them. */
    @Test
    public void scanAddsNestedSongs() throws Exception {
        start();
        openExplorer();
        tap("Music");
        settle();
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.scan_this_folder));
        // The scan ends by switching to the playlist tab, where the four songs under Music appear.
        app.waitFor(() -> host.current == host.playlistTab && playlistPaths().size() == 4);
        // The message joins the finish text, "!\n", the count, the files-added text and "!".
        assertEquals(app.activity.getString(R.string.finish_scanning) + "!\n4 " + app.activity.getString(R.string.files_added) + "!", message());
        for (String path : playlistPaths()) {
            // Every scanned song lies under /Music/ and is stored as selected.
            assertTrue(path, path.startsWith("/Music/") && host.database.isSelected(path));
        }
    }

    /** Cancelling stops the walk and unselects what it selected; the explorer can scan again. */
    @Test
    public void cancelledScanAddsNothing() throws Exception {
        start();
        openExplorer();
        tap("Music");
        settle();
        shadowOf(app.activity).clickMenuItem(R.id.scan_this_folder);
        Dialog progress = host.currentDialog;
        // Calls the progress dialog's cancel listener directly, as a user cancel would.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        assertNull(host.currentDialog);
        // Real time lets the background walk notice the cancel before the clock moves on.
        Thread.sleep(300);
        // Runs any delayed posts from the walk; the explorer must still be showing with nothing
        // counted.
        later(2500);
        assertSame(host.explorer, host.current);
        assertEquals("0 " + app.activity.getString(R.string.songs_are_added), label());
        assertTrue(playlistPaths().isEmpty());
        // nor does Back commit what the walk reported after the cancel
        host.explorer.getRootView().findViewById(R.id.btn_back).performClick();
        later(0);
        assertTrue(playlistPaths().isEmpty());

        openExplorer();
        // A scan after a cancel runs to the end and commits the four songs.
        shadowOf(app.activity).clickMenuItem(R.id.scan_this_folder);
        app.waitFor(() -> host.current == host.playlistTab && playlistPaths().size() == 4);

        // A song reported twice counts once and a listed one not at all; cancelling keeps the listed one.
        openExplorer();
        shadowOf(app.activity).clickMenuItem(R.id.scan_this_folder);
        ProgressDialog scan = (ProgressDialog) host.currentDialog;
        // This is the scan's progress callback, built by reflection and fed directly.
        Constructor<?> c = Class.forName("com.dortatia.musicdropnplay.fileexplorer.FileFetchCallback")
                .getDeclaredConstructor(FileExplorer.class, ProgressDialog.class, String.class);
        c.setAccessible(true);
        // "Scan" becomes the first line of the progress message.
        FetchListener found = (FetchListener) c.newInstance(host.explorer, scan, "Scan");
        Entry episode = new Entry(null);
        episode.path = "/Podcasts/episode1.mp3";
        Entry listed = new Entry(null);
        listed.path = "/Music/Rock/one.mp3";
        // The episode is new; the Rock song is already in the playlist, so it does not count.
        found.onFilesFetched(Arrays.asList(episode, listed));
        // A repeated report of the same episode does not raise the count.
        found.onFilesFetched(Arrays.asList(episode));
        // The count stays at 1 after both reports.
        assertEquals("Scan\n\n1 " + app.activity.getString(R.string.files_added), shadowOf(scan).getMessage().toString());
        shadowOf(scan).getOnCancelListener().onCancel(scan);
        host.explorer.getRootView().findViewById(R.id.btn_back).performClick();
        later(0);
        // After the cancel, Back commits nothing new and the four listed songs remain.
        assertEquals(4, playlistPaths().size());
        // Cancelling does not unselect a song that was already in the playlist.
        assertTrue(host.database.isSelected(listed.path));
    }

    private int icon(View row) {
        ImageButton mark = row.findViewById(R.id.added_icon);
        // Reads the resource id the row's mark drawable was created from.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /**
     * Toggling and the count (playlist paths plus selected less unselected), then
     * commits that add and remove songs, kept in the selection database.
     */
    @Test
    public void togglesCountsAndCommits() throws Exception {
        start();
        openExplorer();
        tap("Music");
        settle();
        tap("Rock");
        settle();
        // Before any toggle the Rock folder counts 0, since none of its songs is in the playlist.
        assertEquals("0 " + app.activity.getString(R.string.songs_are_added), label());
        // Selecting a song shows the select drawable on the row after its click.
        assertEquals(R.drawable.btn_fileexplorer_select, icon(tap("one.mp3")));
        // A count of 1 uses the singular string.
        assertEquals("1 " + app.activity.getString(R.string.song_is_added), label());
        tap("two.m4a");
        assertEquals("2 " + app.activity.getString(R.string.songs_are_added), label());
        // A second tap unselects and shows the unselect drawable.
        assertEquals(R.drawable.btn_fileexplorer_unselect, icon(tap("one.mp3")));
        assertEquals("1 " + app.activity.getString(R.string.song_is_added), label());
        shadowOf(app.activity).clickMenuItem(R.id.unselect_all);
        assertEquals("0 " + app.activity.getString(R.string.songs_are_added), label());
        // Select all marks both songs in the folder.
        shadowOf(app.activity).clickMenuItem(R.id.select_all);
        assertEquals("2 " + app.activity.getString(R.string.songs_are_added), label());

        // Back commits the selection and switches to the playlist tab.
        host.explorer.getRootView().findViewById(R.id.btn_back).performClick();
        assertSame(host.playlistTab, host.current);
        // Waits because the commit fills the playlist later, not at once.
        app.waitFor(() -> playlistPaths().size() == 2);
        assertTrue(playlistPaths().containsAll(Arrays.asList("/Music/Rock/one.mp3", "/Music/Rock/two.m4a")));

        // Back in the explorer the rows take their marks from the database and the count from the playlist.
        openExplorer();
        // The count starts from the two songs already in the playlist.
        assertEquals("2 " + app.activity.getString(R.string.songs_are_added), label());
        // Tapping a stored selection unselects it, lowering the count to 1.
        assertEquals(R.drawable.btn_fileexplorer_unselect, icon(tap("one.mp3")));
        assertEquals("1 " + app.activity.getString(R.string.song_is_added), label());
        host.explorer.getRootView().findViewById(R.id.btn_back).performClick();
        later(0);
        // The commit removed one.mp3 and kept two.m4a.
        assertEquals(Arrays.asList("/Music/Rock/two.m4a"), playlistPaths());
        // A new database instance reads what was stored, not the explorer's in-memory state.
        SelectionDatabase stored = new SelectionDatabase(app.activity);
        assertFalse(stored.isSelected("/Music/Rock/one.mp3"));
        assertTrue(stored.isSelected("/Music/Rock/two.m4a"));

        // Select all twice, then unselect all: no song is committed.
        openExplorer();
        shadowOf(app.activity).clickMenuItem(R.id.select_all);
        // A second select all over songs already selected does not double count.
        shadowOf(app.activity).clickMenuItem(R.id.select_all);
        shadowOf(app.activity).clickMenuItem(R.id.unselect_all);
        host.explorer.getRootView().findViewById(R.id.btn_back).performClick();
        later(0);
        // Unselect all also dropped two.m4a, which had been committed earlier, so the commit
        // empties the playlist.
        assertTrue(playlistPaths().isEmpty());
    }
}
