/*
 * Drives the signed-in app through AppHarness to check two things: offline playback after a failed
 * sign-in, and the Clear caches menu item. For offline playback, a cached song must play from the
 * localhost OFFLINE link, and an uncached song must stop the playlist with an UNAVAILABLE report.
 * For clearing, the song cache, the tag cache and an art file must all be emptied. The media
 * player records every data source it is handed, so the test can check which link reached it.
 * Setup waits until the playlist tab holds the service's own playlist object before any test taps
 * the list.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.playlist.state.PlayingState;
import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Offline play, and the playlist tab's "Clear caches", through the signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    private static final String ONE = "/Music/Rock/one.mp3";
    private static final String THREE = "/Music/Jazz/three.mp3";
    /**
     * Filled by the media info provider, which may run off the test thread, hence a
     * CopyOnWriteArrayList; the first test looks up the expected offline link in it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private AppHarness app;
    private LocalService service;

    @Before
    public void start() throws Exception {
        // the host's part: the media player plays any source for two seconds (the sources are kept)
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A duration of 2000 ms and no preparation delay, so a started song ends by itself
            // once the clock moves two seconds on.
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        app = AppHarness.start();
        service = app.service;
        // Compared by identity, not equals: list positions only map to the service's entries once
        // the tab shows that very playlist object.
        app.waitFor(() -> app.host().playlistTab.getPlaylists() == service.playlist.getResult());
    }

    @After
    public void stop() {
        app.stop();
    }

    private void tap(PlaylistEntry entry) {
        ListView list = app.activity.findViewById(R.id.playlist_list);
        // The row position is the entry's index in the service's playlist, which matches the list
        // view because setup waited for the tab to share it; an entry not in the list gives -1.
        list.performItemClick(null, service.playlist.getResult().getEntries().indexOf(entry), 0);
    }

    private String status() {
        // The tab's status line, where the client shows reports such as the offline prompt and
        // playback events.
        return ((TextView) app.activity.findViewById(R.id.playlist_status)).getText().toString();
    }

    @Test
    public void offlineCachedSongPlaysAndUncachedOneIsReported() throws Exception {
        AppHarness.cache(ONE);
        PlaylistEntry one = app.add(ONE);
        PlaylistEntry three = app.add(THREE);
        // Dropbox out of reach: the UI's connect fails to sign in, the cache stays signed out
        app.server.stop();
        service.connect(new ConnectingListener(app.host()));
        // Waits for both the failure flag and the dialog to be gone, so the tap below reaches the
        // list with no dialog over it.
        app.waitFor(() -> service.connectFailed && app.host().currentDialog == null);
        // the client hears of the offline prompt, then the cached song plays from the OFFLINE link
        tap(one);
        app.waitFor(() -> status().equals(app.activity.getString(R.string.msg_auto_offline)));
        // the clock runs on for the players' timed events
        app.until(100, () -> service.proxy.getState() instanceof PlayingState && service.player.getPosition() >= 0);
        // The expected link is built from the scheduler's local port, the OFFLINE path and the
        // song path URL-encoded as the query, so /Music/Rock/one.mp3 becomes
        // %2FMusic%2FRock%2Fone.mp3.
        String offline = "http://localhost:" + service.scheduler.getPort() + "/OFFLINE?" + URLEncoder.encode(ONE, "UTF-8");
        // DataSource equality lets a source built from the same string match the one the player
        // was given.
        assertTrue(played.contains(DataSource.toDataSource(offline)));
        // an uncached song has no link: the client hears it, the playlist stops
        tap(three);
        // The event message carries the song's file name and PlayerController's UNAVAILABLE code.
        app.waitFor(() -> status().equals(app.activity.getString(R.string.msg_playback_event, "three.mp3", PlayerController.UNAVAILABLE)));
        assertTrue(service.proxy.getState() instanceof IdleState);
    }

    @Test
    public void clearCachesMenuItemWipesTheCaches() throws Exception {
        AppHarness.cache(ONE);
        AppHarness.cache(THREE);
        // An art file in the service's files folder; its removal shows that clearing reaches
        // beyond the song cache.
        File art = new File(service.getFilesDir(), "img_data_1");
        assertTrue(art.createNewFile());
        List<String> removed = new CopyOnWriteArrayList<>();
        // Records each key whose cache state changes, then still forwards the change to the
        // service so its own handling runs.
        service.cacheManager.player = (key, value) -> {
            removed.add(key);
            service.setEntry(key, value);
        };
        // Seeds the tag cache so that its emptying can be checked at the end.
        service.tracks.getCache().put(ONE, new Track(ONE, "one", "Sample", "Album"));
        // clickMenuItem returns true only when the item was found and handled.
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.clear_caches));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is the latest right after the click; the wait ends when a newer
        // dialog, the result alert, takes its place.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.msg_art_cache_cleared), shadowOf(alert).getMessage().toString());
        assertFalse(progress.isShowing());
        // the alert closes itself two seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(alert.isShowing());
        // 1900 ms plus 100 ms reaches the two-second mark, so the alert is showing just before it
        // and gone just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(alert.isShowing());
        // containsAll ignores order and any other keys the hook heard.
        assertTrue(removed.containsAll(List.of(ONE, THREE)));
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(ONE));
        // The cache folder holds no files at all, and the manager's running size total is back to
        // zero.
        assertEquals(0, new File(StreamSession.CACHE_DIR).list().length);
        assertEquals(0, service.cacheManager.cacheSize);
        assertFalse(art.exists());
        // Waited for rather than asserted at once, so a tag cache emptied after the alert still
        // passes.
        app.waitFor(() -> service.tracks.getCache().isEmpty());
    }
}
