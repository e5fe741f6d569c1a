/*
 * Checks that a remote song whose server sends a response header and three bytes and then goes
 * silent ends as unreadable, and does not hold the download worker. A raw loopback server thread
 * plays the stalling server, and UrlDownloadTask runs on a thread of its own against it. The test
 * then waits up to 30 s for that thread, and drains the main looper so the listener callback can
 * set the flag.
 */
package com.dortatia.musicdropnplay.fetch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tag read of a remote song, on the fetcher's worker. */
@RunWith(RobolectricTestRunner.class)
public class TagDownloadTest {
    @Test
    public void aServerThatStallsMidSongLeavesItUnreadable() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort for the
        // song URL; the server listens on loopback only, with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread stall = new Thread(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    // The header promises 100000 bytes but only the ID3 tag marker follows, so a
                    // reader expecting the tag body is left waiting.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nID3".getBytes("US-ASCII"));
                    out.flush();
                    // The connection is held open for 60 s, longer than the 30 s join, so the
                    // worker can pass the join only by giving up on its own.
                    Thread.sleep(60000);
                } catch (Exception e) {
                    // the test is over
                }
            });
            stall.setDaemon(true);
            stall.start();
            // A one-element array, because the anonymous listener can only capture an effectively
            // final local.
            boolean[] unreadable = { false };
            Fetcher fetcher = new Fetcher(null, null, RuntimeEnvironment.getApplication());
            fetcher.setListener(new FetchListener() {
                @Override
                void onUnreadable() {
                    unreadable[0] = true;
                }
            });
            Thread worker = new Thread(new UrlDownloadTask(fetcher,
                    "http://127.0.0.1:" + server.getLocalPort() + "/song.mp3", fetcher.getListener()));
            worker.setDaemon(true);
            worker.start();
            // join with a timeout returns whether or not the worker ended; the isAlive assertion
            // tells the two apart.
            worker.join(30000);
            // Wakes the stalling thread's sleep so it closes its socket and ends.
            stall.interrupt();
            assertFalse("the worker still waits for the song", worker.isAlive());
            // Runs whatever was queued on Robolectric's main looper, so a callback delivered
            // through it has run before the flag is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(unreadable[0]);
        }
    }
}
