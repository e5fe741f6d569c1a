/*
 * Checks the service's tag fetch over three entries: one cached song, one song read from the
 * account, and one path that does not exist. The test first caches one by asking for its localhost
 * link and reading it through, as the player does. It then adds the three entries and calls
 * fetchTags with a callback that records each answer and passes it on to the playlist tab. Finally
 * it checks the order of the answers and the title and artist each list row shows.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.cache.Callback;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist's tag fetch through the service: a cached, a remote and an unreadable song. */
@RunWith(RobolectricTestRunner.class)
public class TagFetchTest {
    private static final String ONE = "/Music/Rock/one.mp3";
    private static final String THREE = "/Music/Jazz/three.mp3";
    private static final String GONE = "/Music/gone.mp3";

    @Test
    public void fetchReadsCachedAndRemoteTagsAndReportsTheUnreadable() throws Exception {
        AppHarness app = AppHarness.start();
        LocalService service = app.service;
        PlaylistTab tab = app.host().playlistTab;
        // The tab must hold the service's playlist before entries are added to it.
        app.waitFor(() -> tab.getPlaylists() == service.playlist.getResult());
        // the player's read of one's localhost link caches it
        String[] link = { null };
        // Posted to the service thread; the callback ignores status answers and keeps only the
        // link.
        service.handler.post(() -> service.cacheManager.requestFile(ONE, new Callback() {
            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onSuccess(String url) {
                link[0] = url;
            }
        }, true, true));
        app.waitFor(() -> link[0] != null);
        // Read on its own thread while the clock runs, as the player would.
        CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
            try (InputStream in = new URL(link[0]).openStream()) {
                return in.readAllBytes();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Both must hold, so the fetch below finds one's data in the cache.
        app.until(1, () -> read.isDone() && CacheManager.getCacheState(ONE) == CacheState.CACHED);
        // Three is still uncached, so its tags must come from the account.
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(THREE));

        List<PlaylistEntry> entries = service.playlist.getResult().getEntries();
        for (String key : List.of(ONE, THREE, GONE)) {
            // Added straight to the list with size 1 and no tags; each shows the name nameOf gives
            // until its tags arrive.
            entries.add(new PlaylistEntry(PlaylistTab.nameOf(key), key, 1));
        }
        // the tab hears the answers, as when it asks itself
        List<String> heard = new CopyOnWriteArrayList<>();
        // A copy of the list is passed, so the fetch works on a fixed set of entries.
        service.fetchTags(List.copyOf(entries), new PlaylistCallback() {
            @Override
            public void onTrackUpdate(Track track) {
                heard.add(track.getKey());
                tab.onTrackUpdate(track);
            }

            @Override
            public void onPlaybackEvent(String trackUri, int code) {
                // An unreadable song answers a playback event with its path and a code; for gone
                // the code is 1.
                heard.add(trackUri + " " + code);
                tab.onPlaybackEvent(trackUri, code);
            }

            @Override
            public void onFetchCancelled() {
                heard.add("cancelled");
            }
        });
        // the fetch is done (FetchingState.onFetchDone) once the player is idle after the last answer
        app.waitFor(() -> heard.size() == 3 && service.proxy.getState() instanceof IdleState);
        // One answer per entry, in list order: two tracks and one failure.
        assertEquals(List.of(ONE, THREE, GONE + " 1"), heard);
        app.waitFor(() -> true); // the tab applies the last answer on the UI thread
        ListView list = tab.getRootView().findViewById(R.id.playlist_list);
        // Each row as title|artist: the readable songs show their tags, and gone keeps its file
        // name with an empty artist.
        String[] shown = { "Song One|The Samples", "Song Three|Quiet Trio", "gone.mp3|" };
        for (int i = 0; i < shown.length; i++) {
            // The adapter's items are maps keyed by column name.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            assertEquals(shown[i], row.get("title") + "|" + row.get("artist"));
        }
        app.stop();
    }
}
