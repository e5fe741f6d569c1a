/*
 * Tests the CacheManager inside the started app in two ways. First, how its listener objects
 * answer lookups, stream requests and sign-in. Second, how the stream session fills the cache with
 * the current and next songs. Every request is posted to the service thread with one Answers list
 * as its callback, so answers collect in arrival order and ask reads them by position. The
 * streaming tests read a song's localhost link on their own thread, as the media player would.
 * They then compare the cache file with the stub sample file.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.cache.CachedListener;
import com.dortatia.musicdropnplay.cache.Callback;
import com.dortatia.musicdropnplay.cache.FailedListener;
import com.dortatia.musicdropnplay.cache.FetchListener;
import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dortatia.musicdropnplay.player.stream.BufferedState;
import com.dortatia.musicdropnplay.player.stream.ProbeState;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.settings.Settings;
import com.dropbox.client2.DropboxAPI.Entry;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache behind the signed-in app: its listener states, and the prefetch of the next song. */
@RunWith(RobolectricTestRunner.class)
public class StreamCacheAppTest {
    private static final String ONE = "/Music/Rock/one.mp3";
    private static final String THREE = "/Music/Jazz/three.mp3";
    private AppHarness app;
    private CacheManager cache;
    /**
     * Shared by every request of a test; its size is the number of answers so far.
     */
    private final Answers answers = new Answers();

    /** Every answer of the cache, in order. */
    private static final class Answers extends CopyOnWriteArrayList<Object> implements Callback, RetrieveListener {
        @Override
        public void onStatus(int status) {
            add(status);
        }

        @Override
        public void onSuccess(String url) {
            add(url);
        }

        @Override
        public void onMetadata(Entry entry) {
            add(entry);
        }
    }

    @Before
    public void start() throws Exception {
        // Mounted before the app starts, so the cache manager is built with its storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = AppHarness.start();
        cache = app.service.cacheManager;
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Runs task on the service thread, then waits (the clock standing still) for count answers in all. */
    private Object ask(Runnable task, int count) {
        app.service.handler.post(task);
        app.waitFor(() -> answers.size() >= count);
        // count is the total since the test began, not this task's share, and the answer at that
        // place is returned; for example, the third request of a test passes 3.
        return answers.get(count - 1);
    }

    @Test
    public void listenerStatesAnswerLookupsAndStreamRequests() {
        // signed in: folders and links; a failure moves to the failed state until the next success
        assertEquals(2, ((Entry) ask(() -> cache.requestStream("/Music", answers), 1)).contents.size());
        assertTrue(((String) ask(() -> cache.requestFile(ONE, answers, true, true), 2)).startsWith("http://localhost:"));
        // A path that does not exist answers status 1 and leaves the manager in its failed
        // listener.
        assertEquals(1, ask(() -> cache.requestStream("/none", answers), 3));
        assertTrue(cache.getListener() instanceof FailedListener);
        assertTrue(ask(() -> cache.requestStream("/Music", answers), 4) instanceof Entry);
        assertTrue(cache.getListener() instanceof CachedListener);
        // reset with a refused token pair: status 0 at once while resetting, then signed out
        app.service.getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE).edit().putString(Settings.KEY_SECRET, "wrong").commit();
        // Reset, then a file request and a stream request made while it runs; six answers in all
        // means both of them were answered.
        ask(() -> {
            cache.reset();
            cache.requestFile(ONE, answers, true, true);
            cache.requestStream("/Music", answers);
        }, 6);
        // The fifth answer, the one for the file request, is status 0.
        assertEquals(0, answers.get(4));
        // The clock runs until the refused tokens leave the fetch listener in place and the
        // service marks the sign-in failed.
        app.until(1, () -> cache.getListener() instanceof FetchListener && app.service.connectFailed);
        assertEquals(0, ask(() -> cache.requestFile(ONE, answers, true, true), 7));
        assertEquals(0, ask(() -> cache.requestStream("/Music", answers), 8));
        // a public lookup needs no sign-in: the offline link
        assertTrue(((String) ask(() -> cache.requestFile(ONE, answers, false, true), 9)).contains("/OFFLINE?"));
        // signing in: status 0 while it runs, then the signed-in state
        assertEquals(0, ask(() -> {
            // Sign-in starts with the harness's token pair; the file request made while it runs
            // answers 0.
            cache.requestRedirect(AppHarness.TOKEN, AppHarness.SECRET);
            cache.requestFile(ONE, answers, true, true);
        }, 10));
        app.until(1, () -> cache.getListener() instanceof CachedListener);
    }

    /** The player reads the song's localhost link on its own thread while the clock runs. */
    private CompletableFuture<byte[]> play(String key) {
        // One more than the answers so far, so the link returned is this request's own.
        String url = (String) ask(() -> cache.requestFile(key, answers, true, true), answers.size() + 1);
        // Read off the test thread, since serving the link needs the service thread and the clock
        // to keep moving.
        return CompletableFuture.supplyAsync(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return in.readAllBytes();
            } catch (IOException e) {
                // A failed read fails the future, and so the test when get is called.
                throw new AssertionError(e);
            }
        });
    }

    private void assertCached(String key) throws Exception {
        // A cache file is named by the key's hashCode in CACHE_DIR. readSaverFile reads its
        // header, whose first item is the key, and leaves the stream at the song bytes.
        try (FileInputStream in = new FileInputStream(StreamSession.CACHE_DIR + key.hashCode())) {
            assertEquals(key, StreamSession.readSaverFile(in)[0]);
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample" + key)), in.readAllBytes());
        }
    }

    @Test
    public void theEndOfAStreamCachesTheNextSong() throws Exception {
        // One is current and three follows it, so three is the song the session prefetches once
        // one's stream ends.
        app.service.playlist.setCurrent(app.add(ONE));
        app.add(THREE);
        CompletableFuture<byte[]> one = play(ONE);
        // Only a running clock lets one's stream finish and three's download complete.
        app.until(1, () -> CacheManager.getCacheState(THREE) == CacheState.CACHED);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample" + ONE)), one.get());
        assertCached(ONE);
        assertCached(THREE);
    }

    @Test
    public void aSongAskedForWhileItDownloadsPlaysFromTheDownload() throws Exception {
        app.service.playlist.setCurrent(app.add(ONE));
        app.add(THREE);
        play(ONE);
        // Runs the clock until the session reaches ProbeState, then holds it still.
        app.until(1, () -> app.service.session.getState() instanceof ProbeState);
        // the clock stands still: the download's read is in flight when the player asks
        CompletableFuture<byte[]> three = play(THREE);
        // With the clock still, the session answers three's request from the download in flight
        // and reaches BufferedState.
        app.waitFor(() -> app.service.session.getState() instanceof BufferedState);
        app.until(1, three::isDone);
        // The player gets three's full bytes even though they came through the running download.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample" + THREE)), three.get());
        app.until(1, () -> CacheManager.getCacheState(THREE) == CacheState.CACHED);
        assertCached(THREE);
    }
}
