/*
 * Drives the streaming proxy end to end. A DropboxServer over a temporary Music folder serves two
 * random songs. setUp builds the scheduler, CacheManager and StreamSession on a service
 * HandlerThread, with separate reader, writer and worker threads, and a real HttpURLConnection
 * reads the proxy's localhost URL as a player would. The tests check cache contents and states,
 * offline and ranged reads, the retry limit of a stalled download, and that results reaching the
 * session after it moved on close what they carry. Most checks use waitFor, since the proxy
 * finishes on its own threads after the client already has its bytes.
 */
package com.dortatia.musicdropnplay.player.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.Sink;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dropbox.client2.DropboxClient;
import com.dropbox.client2.DropboxServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The proxy as the media player meets it: a real HTTP client reads the localhost URL. The proxy,
 * session and cache run on their own threads as the service builds them (a non-local session: no
 * licence check and no prefetch).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {
    /**
     * Each constant is both the track key and the file's path under the server root, as the files
     * are written into tmp/Music.
     */
    private static final String A = "/Music/a.mp3";
    private static final String B = "/Music/b.mp3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Song sizes 300000 and 150000 bytes; the fixed seeds in setUp make the contents repeatable
     * and different from each other.
     */
    private final byte[] a = new byte[300000];
    private final byte[] b = new byte[150000];
    private DropboxServer server;
    private StreamScheduler scheduler;
    private StreamSession session;
    /**
     * Volatile so the ticker thread sees the false that tearDown writes.
     */
    private volatile boolean ticking = true;

    @Before
    public void setUp() throws Exception {
        // Robolectric is told external storage is mounted before anything is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        File music = tmp.newFolder("Music");
        Files.write(new File(music, "a.mp3").toPath(), a);
        Files.write(new File(music, "b.mp3").toPath(), b);
        // The server's root is the temporary folder, so paths start at /Music; "t" and "s" are the
        // credentials link() authenticates with.
        server = new DropboxServer(tmp.getRoot(), "t", "s");
        server.start();
        // the workers' delayed posts wait for the clock, which a test runs by hand
        Thread ticker = new Thread(() -> {
            while (ticking) {
                // Under Robolectric SystemClock.sleep moves the fake clock on by 10 ms, and the
                // real 2 ms sleep keeps the loop from spinning, so fake time runs ahead of real
                // time.
                SystemClock.sleep(10);
                sleep(2);
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        Context context = RuntimeEnvironment.getApplication();
        Handler service = thread("service");
        Handler reader = thread("reader");
        Handler writer = thread("writer");
        Handler worker = thread("worker");
        // The whole build runs as one task on the service thread; setUp waits up to 10 s for it,
        // and get rethrows a failure inside it as an ExecutionException.
        FutureTask<Void> build = new FutureTask<>(() -> {
            File cache = new File(StreamSession.CACHE_DIR);
            cache.mkdirs();
            // Emptying the cache folder keeps files left by an earlier test from making a song
            // count as cached.
            for (File f : cache.listFiles()) {
                f.delete();
            }
            scheduler = new StreamScheduler();
            CacheManager manager = new CacheManager(scheduler.getPort(), worker, scheduler, context);
            manager.player = (key, value) -> {};
            manager.setCacheLimit(100, null);
            session = new StreamSession(reader, writer, null, context, false, 1);
            // A dynamic proxy whose handler returns null for every call, so the Sink the player
            // talks to does nothing.
            Sink sink = (Sink) Proxy.newProxyInstance(Sink.class.getClassLoader(), new Class[] { Sink.class }, (p, m, args) -> null);
            session.setPlayer(new PlayerController(sink, manager));
            session.setCacheManager(manager);
            scheduler.start(session);
            return null;
        });
        service.post(build);
        build.get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        ticking = false;
        scheduler.close();
        server.stop();
    }

    /**
     * Each call starts a new named HandlerThread and returns a Handler bound to its looper, so
     * posts through it run in order on that one thread.
     */
    private static Handler thread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Polls every 10 ms for up to 10 s of real time, and fails with "timed out" when the condition
     * never holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    private String proxyUrl(String trackUrl, String key) throws IOException {
        return "http://localhost:" + scheduler.getPort() + "/" + URLEncoder.encode(trackUrl, "UTF-8") + "?" + URLEncoder.encode(key, "UTF-8");
    }

    /**
     * Logs in to the local server as t/s and asks it for a media URL of the key: the URL the proxy
     * downloads from online.
     */
    private String link(String key) throws IOException {
        DropboxClient client = new DropboxClient(server.getHost());
        client.authenticate("t", "s");
        return client.media(key);
    }

    /** What a player reads from url from offset from: the status and the body, or null when refused. */
    private static Object[] read(String url, int from) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A Range header only for a nonzero offset, so offset 0 asks for the whole song.
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            try (InputStream in = conn.getInputStream()) {
                return new Object[] { conn.getResponseCode(), in.readAllBytes(), conn.getHeaderField("Content-Range") };
            }
        } catch (IOException e) {
            return null;
        }
    }

    private boolean idle() {
        // Both the idle state and a released player socket are required.
        return session.getState() instanceof IdleState && session.socket == null;
    }

    @Test
    public void networkOpenCachesTheSongThenCachedAndOfflineOpensReadIt() throws Exception {
        Object[] network = read(proxyUrl(link(A), A), 0);
        assertEquals(200, network[0]);
        assertArrayEquals(a, (byte[]) network[1]);
        // The song becomes CACHED only after the proxy has finished writing it, which can come
        // after the client has read everything, so this waits.
        waitFor(() -> CacheManager.getCacheState(A) == CacheState.CACHED && idle());
        // the cache file: the key's header, then the whole song
        try (FileInputStream in = new FileInputStream(StreamSession.CACHE_DIR + A.hashCode())) {
            // readSaverFile returns the header fields, key first, and leaves the stream at the
            // start of the song, so readAllBytes gets the song alone.
            assertEquals(A, StreamSession.readSaverFile(in)[0]);
            assertArrayEquals(a, in.readAllBytes());
        }
        // With the server stopped, the reads below can be served only from the cache.
        server.stop();
        Object[] offline = read(proxyUrl("OFFLINE", A), 0);
        assertEquals(200, offline[0]);
        assertArrayEquals(a, (byte[]) offline[1]);
        waitFor(this::idle);
        Object[] resumed = read(proxyUrl("OFFLINE", A), 1000);
        assertEquals(206, resumed[0]);
        // From offset 1000 of 300000 bytes: the range ends at index 299999, and the total stays
        // 300000.
        assertEquals("bytes 1000-299999/300000", resumed[2]);
        assertArrayEquals(Arrays.copyOfRange(a, 1000, a.length), (byte[]) resumed[1]);
        waitFor(this::idle);
        // an uncached song has nothing to give offline: refused, and the session stays idle
        assertNull(read(proxyUrl("OFFLINE", B), 0));
        waitFor(this::idle);
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(B));
    }

    @Test
    public void onlyACompleteFileIsCached() throws Exception {
        // B is read from byte 1000, so only 149000 of its 150000 bytes are downloaded; the check
        // near the end shows this partial copy is not cached.
        Object[] part = read(proxyUrl(link(B), B), 1000);
        assertEquals(206, part[0]);
        assertArrayEquals(Arrays.copyOfRange(b, 1000, b.length), (byte[]) part[1]);
        waitFor(this::idle);
        // a source that ends before its announced length
        ServerSocket cut = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = cut.accept(); OutputStream out = s.getOutputStream()) {
                s.getInputStream().read(new byte[4096]);
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 300000\r\n\r\n".getBytes("US-ASCII"));
                out.write(a, 0, 100000);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        // The client's result is ignored; the point is that key A is fed only a third of its
        // announced length.
        read(proxyUrl("http://127.0.0.1:" + cut.getLocalPort() + "/a.mp3", A), 0);
        waitFor(this::idle);
        cut.close();
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(B));
        // A got 100000 of 300000 bytes, so it must stay uncached.
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(A));
    }

    /** A connection whose reads time out, and that tells whether it was closed. */
    private static final class StalledConnection extends HttpURLConnection {
        volatile int reads;
        volatile boolean closed;

        StalledConnection() {
            super(null);
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    reads++;
                    throw new SocketTimeoutException();
                }
            };
        }

        @Override
        public void disconnect() {
            closed = true;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {}
    }

    @Test
    public void networkReadsRetryTenTimesThenTheStreamIsDropped() {
        StalledConnection stalled = new StalledConnection();
        Socket player = new Socket();
        // Posted to the session's handler, so the setup runs in order with the session's other
        // posted work. It puts the session in a streaming state with the stalled connection and a
        // player socket, and then starts retrying.
        session.handler.post(() -> {
            session.serverLock.acquire();
            session.socket = player;
            session.trackKey = A;
            session.state = 0;
            session.urlConnection = stalled;
            session.createMappedBuffer();
            session.setState(new StreamingState(session));
            session.scheduleRetry();
        });
        waitFor(() -> idle() && stalled.closed);
        // Exactly ten reads: each try times out once, and after the tenth the stream is given up.
        // The ticker's fake clock lets the delayed retries fire.
        assertEquals(10, stalled.reads);
        // Closing works on a socket that never connected, so isClosed shows that the session
        // released the player.
        assertTrue(player.isClosed());
    }

    @Test
    public void aStaleResultClosesWhatItCaptured() {
        byte[] data = new byte[10];
        Runnable[] stale = new Runnable[5];
        StalledConnection[] conns = new StalledConnection[5];
        Socket[] sockets = new Socket[5];
        for (int i = 0; i < 5; i++) {
            conns[i] = new StalledConnection();
            sockets[i] = new Socket();
        }
        stale[0] = new ConnectionRunnable(new ConnectRunnable(session, null, 0, "u", -1, null, -1, null, sockets[0], null), conns[0]);
        stale[1] = new ConnectedTask(new ConnectRunnable(session, null, 1, "u", -1, null, -1, null, sockets[1], null), conns[1]);
        stale[2] = new ProgressTask(new RetryRunnable(session, conns[2], 0, data, sockets[2], null, null, null), 10, 0);
        stale[3] = new ResultTask(new DataRunnable(session, null, data, 10, sockets[3], null, conns[3], null));
        stale[4] = new DoneTask(new DataRunnable(session, null, data, 10, sockets[4], null, conns[4], null));
        for (Runnable r : stale) {
            session.handler.post(r);
        }
        // The handler runs posts in order, so once the last result has closed its connection, the
        // earlier four have run too.
        waitFor(() -> conns[4].closed);
        for (int i = 0; i < 5; i++) {
            assertTrue(conns[i].closed && sockets[i].isClosed());
        }
        // results for a download or a lookup that was left close its connection, and no state hears them
        StalledConnection download = new StalledConnection();
        StalledConnection lookup = new StalledConnection();
        session.handler.post(new RangeTask(new WriteRunnable(session, download, 0, data, null), 10, 0));
        session.handler.post(new ConnectionTask(new LookupRunnable(session, "u", new LookupState(session)), lookup));
        waitFor(() -> download.closed && lookup.closed);
        // The session heard none of these results: it is still idle.
        assertTrue(idle());
    }
}
