/*
 * Checks the CacheManager's size limit and its indexing of songs added after it was built, apart
 * from the rest of the app. Setup empties the cache folder, writes three 400 KiB song files whose
 * ages follow their order in KEYS, starts a service thread and a worker thread, and builds the
 * manager on the service thread. Every call to the manager goes through on, which runs it on the
 * service thread and waits, so each step's effects are seen in order. The manager's change hook
 * records each key whose cache state changes.
 */
package com.dortatia.musicdropnplay.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import com.dortatia.musicdropnplay.player.stream.StreamScheduler;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.CacheState;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The size limit, on a CacheManager built on its own thread as the service builds it. */
@RunWith(RobolectricTestRunner.class)
public class CacheTrimTest {
    private static final String[] KEYS = { "/old.mp3", "/mid.mp3", "/new.mp3" };
    /**
     * Appended by the change hook, in the order the keys change.
     */
    private final List<String> changed = new CopyOnWriteArrayList<>();
    private Handler service;
    private Handler worker;
    private CacheManager manager;

    /** Three cached songs of 400 KiB each, oldest first, then the manager that indexes them. */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(StreamSession.CACHE_DIR);
        dir.mkdirs();
        // Leftover files would change the total size the manager indexes.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        for (int i = 0; i < KEYS.length; i++) {
            write(i);
        }
        HandlerThread thread = new HandlerThread("service");
        thread.start();
        service = new Handler(thread.getLooper());
        HandlerThread workerThread = new HandlerThread("worker");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        build();
    }

    /** Caches song i, its age set by its place in KEYS. */
    private static File write(int i) throws Exception {
        // The file is named by the key's hashCode inside CACHE_DIR, as the stream session names
        // it.
        File file = new File(StreamSession.CACHE_DIR + KEYS[i].hashCode());
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // The header is the key as one serialized object, ahead of the song bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(header)) {
            out.writeObject(KEYS[i]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.toByteArray());
            // 400 << 10 is 409600 bytes, that is 400 KiB of zeros.
            out.write(new byte[400 << 10]);
        }
        // Ages of 3, 2 and 1 minutes for i = 0, 1 and 2, so /old.mp3 is the oldest and /new.mp3
        // the newest.
        file.setLastModified(System.currentTimeMillis() - (3 - i) * 60000L);
        return file;
    }

    /** Builds the manager on the service thread, as the service does. */
    private void build() throws Exception {
        on(() -> {
            try {
                // A failure is rethrown as an AssertionError so that on reports it on the test
                // thread.
                manager = new CacheManager(0, worker, new StreamScheduler(), RuntimeEnvironment.getApplication());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            manager.player = (key, value) -> changed.add(key);
        });
    }

    private void on(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Holds anything thrown on the service thread, so it is rethrown here rather than lost.
        Throwable[] failed = { null };
        service.post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
            done.countDown();
        });
        // Fails if the task has not finished within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    @Test
    public void aLimitRemovesTheOldestFilesFirst() throws Exception {
        // 1200 KiB over a 1 MiB limit: the oldest file alone brings it under
        on(() -> manager.setCacheLimit(1, null));
        // A second, empty round on the service thread waits out anything the first one queued
        // there.
        on(() -> {});
        assertEquals(Arrays.asList(KEYS[0]), changed);
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(KEYS[0]));
        assertEquals(CacheState.CACHED, CacheManager.getCacheState(KEYS[1]));
        // 1200 KiB less the 400 KiB removed leaves 800 KiB = 819200 bytes; the 100-byte margin
        // covers the serialized headers.
        assertEquals(800 << 10, manager.cacheSize, 100);
        // the newest file is kept even when it alone passes the limit
        on(() -> manager.setCacheLimit(0, null));
        on(() -> {});
        assertEquals(Arrays.asList(KEYS[0], KEYS[1]), changed);
        assertEquals(CacheState.CACHED, CacheManager.getCacheState(KEYS[2]));
    }

    /** A manager built before its folder exists, or while storage is away, indexes the songs added later. */
    @Test
    public void aManagerBuiltWithoutItsFolderIndexesLaterSongs() throws Exception {
        File dir = new File(StreamSession.CACHE_DIR);
        // Once with storage mounted but no folder, and once with storage unmounted; each pass
        // deletes the folder before building the manager.
        for (String storage : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED }) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            ShadowEnvironment.setExternalStorageState(storage);
            build();
            // Storage comes back and the folder is made only after the manager exists.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            dir.mkdirs();
            File[] songs = { write(0), write(1) };
            // Cleared so only this pass's removals count.
            changed.clear();
            // no limit is set yet, so the second song pushes the first one out
            on(() -> {
                manager.addToCache(songs[0], false);
                manager.addToCache(songs[1], false);
            });
            on(() -> {});
            // The storage state is the assertion message, so a failure names its pass.
            assertEquals(storage, Arrays.asList(KEYS[0]), changed);
        }
    }
}
