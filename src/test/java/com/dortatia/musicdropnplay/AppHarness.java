/*
 * Robolectric fixture that boots the app against a local Dropbox server serving the stubs/sample
 * folder. The constructor stores host and token pair in the preferences Settings reads, marks
 * storage as mounted, empties the track cache, sets up the activity and creates the service. start
 * then waits until sign-in and the playlist tab are done. waitFor and until drive the main looper
 * for the tests, and cache and add place songs directly in the device cache or the playlist. stop
 * must run after every start.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import com.dortatia.musicdropnplay.cache.CachedListener;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.settings.Settings;
import com.dropbox.client2.DropboxServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part for tests and the start: the Dropbox stand-in serving stubs/sample, the
 * activity set up, then the service created (Robolectric's startService creates none).
 */
final class AppHarness {
    static final String TOKEN = "sample-token";
    static final String SECRET = "sample-secret";

    final DropboxServer server;
    final ActivityController<MusicDropNPlayActivity> activityController;
    final ServiceController<LocalService> serviceController;
    final MusicDropNPlayActivity activity;
    final LocalService service;

    private AppHarness(File folder) throws Exception {
        // The server accepts only this token pair, the same one written to the preferences below.
        server = new DropboxServer(folder, TOKEN, SECRET);
        server.start();
        // commit writes synchronously, so the preferences hold the host before the activity and
        // service start.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(Settings.KEY_HOST, server.getHost())
                .putString(Settings.KEY_TOKEN, TOKEN)
                .putString(Settings.KEY_SECRET, SECRET)
                .commit();
        // Marks external storage as mounted, since the track cache lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new device: its track cache is empty
        File[] old = new File(StreamSession.CACHE_DIR).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // setup takes the activity through create, start and resume, so its tabs exist before the
        // service is built.
        activityController = Robolectric.buildActivity(MusicDropNPlayActivity.class).setup();
        activity = activityController.get();
        // Created by hand because Robolectric's startService does not create the service.
        serviceController = Robolectric.buildService(LocalService.class).create();
        service = serviceController.get();
    }

    /** Starts the app on the sample account and waits until it is signed in and shows the playlist tab. */
    static AppHarness start() throws Exception {
        AppHarness app = new AppHarness(new File("stubs/sample"));
        try {
            // Ready means a playback listener is registered, the cache manager's listener is a
            // CachedListener, the playlist tab is showing and no dialog is open.
            app.waitFor(() -> app.service.playbackListener != null
                    && app.service.cacheManager.getListener() instanceof CachedListener
                    && app.host().current == app.host().playlistTab && app.host().currentDialog == null);
        } catch (AssertionError e) {
            // a start that fails leaves nothing running for the next test
            app.stop();
            throw e;
        }
        return app;
    }

    MainHost host() {
        return activity.host;
    }

    /** Runs the UI thread until the condition holds, the clock standing still; fails after twenty seconds. */
    void waitFor(BooleanSupplier condition) {
        // The 20-second limit uses wall-clock time, not the Robolectric clock, so it holds even
        // while the clock stands still.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs only tasks already due on the main looper and does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitFor, with the clock moving on by step ms a round, so timed posts on every thread come. */
    void until(long stepMillis, BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the shared clock forward before the check, so delayed posts come
            // due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
            return condition.getAsBoolean();
        });
    }

    /** Puts the sample song in the device's cache: its key's header, then its bytes. */
    static void cache(String key) throws Exception {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // The header is the Java-serialized key, followed by the raw song bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(header)) {
            out.writeObject(key);
        }
        // The file is named after the key's hashCode inside StreamSession.CACHE_DIR.
        try (FileOutputStream out = new FileOutputStream(StreamSession.CACHE_DIR + key.hashCode())) {
            out.write(header.toByteArray());
            // The key starts with a slash, so this resolves inside stubs/sample, e.g.
            // "/Music/Rock/one.mp3".
            out.write(Files.readAllBytes(Paths.get("stubs/sample" + key)));
        }
    }

    /** Adds the sample song to the service's playlist, with tags (so no tag fetch runs). */
    PlaylistEntry add(String key) {
        // The size is the sample file's length, or 0 if the file does not exist.
        PlaylistEntry entry = new PlaylistEntry(PlaylistTab.nameOf(key), key, new File("stubs/sample" + key).length());
        // The title is the file name; artist and album are fixed values.
        entry.setTags(entry.getName(), "Sample", "Album");
        // Added straight to the service's list, skipping addToPlaylist's duplicate check.
        service.playlist.getResult().getEntries().add(entry);
        return entry;
    }

    void stop() {
        // The activity is paused, stopped and destroyed before the service goes, then the server
        // is stopped last.
        activityController.pause().stop().destroy();
        serviceController.destroy();
        server.stop();
    }
}
