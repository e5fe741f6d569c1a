/*
 * Exercises playback through the running LocalService and its real player states, with two cached
 * songs of the sample account in the playlist. Setup starts a fresh harness, waits for the
 * playlist tab to share the service's playlist, then caches and adds one and three, so they play
 * without a sign-in. Each test sends commands straight to the service, or through its menu and
 * media-button receiver. It then runs the clock until the state, the current entry and the player
 * position agree. A position of -1 is what the player reports after pause, stop and reset; a
 * position of at least 0 counts as playing.
 */
package com.dortatia.musicdropnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.DownloadingState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.playlist.state.PausedState;
import com.dortatia.musicdropnplay.playlist.state.PlayingState;
import com.dortatia.musicdropnplay.util.LicenseChecker;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback through LocalService and the real states, with cached songs of the sample account. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String ONE = "/Music/Rock/one.mp3";
    private static final String THREE = "/Music/Jazz/three.mp3";
    private AppHarness app;
    private LocalService service;
    private PlaylistEntry one;
    private PlaylistEntry three;

    @Before
    public void start() throws Exception {
        // the host's part: the media player plays any source for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = AppHarness.start();
        service = app.service;
        // the tab holds the service's playlist; songs with tags need no tag fetch (which resets playback)
        app.waitFor(() -> app.host().playlistTab.getPlaylists() == service.playlist.getResult());
        // Cached before they are added, so the entries play from the cache.
        AppHarness.cache(ONE);
        AppHarness.cache(THREE);
        one = app.add(ONE);
        three = app.add(THREE);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * All three must hold at once: the PlayingState, this entry as current, and a position from
     * the player. A state change the player has not caught up with does not count.
     */
    private boolean playing(PlaylistEntry entry) {
        return service.proxy.getState() instanceof PlayingState && service.playlist.getCurrent() == entry
                && service.player.getPosition() >= 0;
    }

    private void play(PlaylistEntry entry) {
        service.playTrack(entry);
        // The clock must run, since the player's preparation and start are timed events.
        app.until(100, () -> playing(entry));
    }

    @Test
    public void tapPlaysCachedSongThroughTheStates() {
        play(one);
        assertTrue(one.isPlaying());
        // The service keeps the last track it actually started; the licence test expects null here
        // when play is denied.
        assertSame(one, service.getLastTrack());
    }

    @Test
    public void promptIsReportedOnce() {
        // the sign-in failed since the last play: the offline prompt plays first
        service.handler.post(() -> {
            service.connectFailed = true;
            service.finishConnect();
        });
        service.playTrack(one);
        // The auto-prompt state comes first; the wait after it runs the clock through the prompt
        // until the song itself plays.
        app.waitFor(() -> service.proxy.getState() instanceof AutoPromptState);
        app.until(100, () -> playing(one));
        // a guard of the prompt reports it again: the song plays on
        String prompt = service.getFilesDir().getPath() + "/en_offlinePrompt.mp3";
        boolean[] done = { false };
        // Records the prompt path as played once more, as the prompt's guard would.
        service.handler.post(() -> service.tracks.record(prompt, 1));
        // a skip would be posted by the report; two more turns of the service thread pass it
        service.handler.post(() -> service.handler.post(() -> done[0] = true));
        app.waitFor(() -> done[0]);
        assertTrue(playing(one));
    }

    @Test
    public void pauseAndResume() {
        play(one);
        service.onPlayCommand();
        // A play command on a playing song pauses it.
        app.until(100, () -> service.proxy.getState() instanceof PausedState);
        // Paused leaves the player reporting -1, not the song's position.
        assertEquals(-1, service.player.getPosition());
        // The same command resumes the paused song.
        service.onPlayCommand();
        app.until(100, () -> playing(one));
    }

    @Test
    public void nextAndPrevious() {
        play(one);
        // Setup added one, then three, so next moves to three and previous goes back to one.
        service.onNextCommand();
        app.until(100, () -> playing(three));
        service.onPreviousCommand();
        app.until(100, () -> playing(one));
    }

    @Test
    public void stopAndReplay() {
        play(one);
        // The first replay command leaves the song paused; the second plays it again.
        service.onReplayCommand();
        app.until(100, () -> service.proxy.getState() instanceof PausedState);
        service.onReplayCommand();
        app.until(100, () -> playing(one));
        service.onStopCommand();
        // Stop ends in the auto-prompt state rather than idle, and the player reports -1.
        app.until(100, () -> service.proxy.getState() instanceof AutoPromptState);
        assertEquals(-1, service.player.getPosition());
        // the stopped song waits for play
        service.onPlayCommand();
        app.until(100, () -> playing(one));
    }

    @Test
    public void shuffleResetsPlayback() {
        play(one);
        // Turning shuffle on resets playback: the state goes idle, nothing is current, and the
        // entry stops marking itself as playing.
        service.setShuffle(true);
        app.until(100, () -> service.proxy.getState() instanceof IdleState && service.playlist.getCurrent() == null);
        assertEquals(-1, service.player.getPosition());
        assertFalse(one.isPlaying());
    }

    @Test
    public void reopenedWindowShowsTheServicesShuffle() {
        // Shuffle is set through the window's menu, so afterwards the service holds it, not only
        // the window.
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.shuffle));
        // the window is destroyed and built again; the service keeps running
        MusicDropNPlayActivity reopened = app.activityController.recreate().get();
        RoboMenu menu = new RoboMenu();
        // Polled until the rebuilt window has the service's state and its prepared menu shows
        // shuffle checked.
        app.waitFor(() -> reopened.onPrepareOptionsMenu(menu) && menu.findItem(R.id.shuffle).isChecked());
    }

    @Test
    public void eachSongPlaysToTheEndOfTheList() {
        play(one);
        // With 2000 ms songs, running the clock carries one to its end, and three starts by
        // itself.
        app.until(100, () -> playing(three));
        // Three is the last entry, so when it ends the service goes idle, keeping three as the
        // last track.
        app.until(100, () -> service.proxy.getState() instanceof IdleState);
        assertSame(three, service.getLastTrack());
        assertEquals(-1, service.player.getPosition());
    }

    @Test
    public void mediaButtonPausesThroughTheReceiver() {
        play(one);
        // A key-down of play/pause, the event a headset button sends.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The receiver is called directly with the service as its context, in place of a system
        // broadcast.
        new RemoteControlReceiver().onReceive(service, press);
        app.until(100, () -> service.proxy.getState() instanceof PausedState);
    }

    @Test
    public void removingTheCurrentSongStopsPlayback() {
        play(one);
        // Starts true so the wait sees the callback's false answer rather than the initial value.
        boolean[] paused = { true };
        // The current song leaves the list first; stopPlayback must then reach idle and answer
        // false.
        service.playlist.getResult().removeEntry(one);
        service.stopPlayback(result -> paused[0] = result);
        app.until(100, () -> service.proxy.getState() instanceof IdleState && !paused[0]);
        assertEquals(-1, service.player.getPosition());
    }

    @Test
    public void committedPlaylistSurvivesARestart() {
        // A tagged entry not yet in the list; findPlaylist gives the playlist that should hold its
        // path, and four adds itself there.
        PlaylistEntry four = new PlaylistEntry("four.m4a", "/Music/Jazz/four.m4a", 2980);
        four.setTags("Four", "Sample", "Jazz");
        service.findPlaylist(four.getPath(), playlist -> four.addToPlaylist(playlist));
        service.updateEntry(four);
        service.playlist.getResult().removeEntry(one);
        // Commits both edits, four added and one removed, so a new service can load them.
        service.saveChanges();
        // A wait that is met at once still lets pending tasks run, so the save finishes before the
        // service is destroyed.
        app.waitFor(() -> true);
        app.serviceController.destroy();
        // A second service, built from scratch, loads the playlist that was saved.
        ServiceController<LocalService> restarted = Robolectric.buildService(LocalService.class).create();
        List<PlaylistEntry> entries = restarted.get().playlist.getResult().getEntries();
        restarted.destroy();
        // Two entries remain: three first, then four with its artist tag kept.
        assertEquals(2, entries.size());
        assertEquals(THREE, entries.get(0).getPath());
        assertEquals("Sample", entries.get(1).getArtist());
    }

    @Test
    public void downloadCachesEveryListedSong() {
        PlaylistEntry two = new PlaylistEntry("two.m4a", "/Music/Rock/two.m4a", 2908);
        PlaylistEntry episode = new PlaylistEntry("episode1.mp3", "/Podcasts/episode1.mp3", 2520);
        // A path of one byte the account cannot serve; it must end uncached while the others are
        // cached.
        PlaylistEntry missing = new PlaylistEntry("gone.mp3", "/Music/gone.mp3", 1);
        // the service's tag cache is empty, as after "Clear caches"
        assertNull(service.tracks.getCache().get(ONE));
        // The listed order mixes uncached songs, the already cached one, and the missing path.
        service.downloadList(List.of(two, one, missing, episode), app.host().playlistTab);
        app.waitFor(() -> service.proxy.getState() instanceof DownloadingState);
        // the stream session's idle poll (5 s) prefetches one listed song at a time
        app.until(100, () -> service.proxy.getState() instanceof IdleState);
        assertEquals(CacheState.CACHED, CacheManager.getCacheState(two.getPath()));
        assertEquals(CacheState.CACHED, CacheManager.getCacheState(episode.getPath()));
        assertEquals(CacheState.UNCACHED, CacheManager.getCacheState(missing.getPath()));
        // the listed song keeps the tags it had
        assertEquals("Sample", one.getArtist());
    }

    @Test
    public void threeRefusedLicenceChecksDenyPlay() {
        LicenseChecker denied = new LicenseChecker(service, 0);
        // Its handler runs on the main looper, so its answers arrive as the harness's waits run
        // that thread.
        denied.setHandler(new Handler(Looper.getMainLooper()));
        // Asks again on each pass until the checker no longer allows play, so as many refusals as
        // it needs are made.
        app.waitFor(() -> {
            denied.checkLicense();
            return !denied.isAllowed();
        });
        // Swapped in on the service thread, which reads it when a song is asked for.
        service.handler.post(() -> service.licenseChecker = denied);
        service.playTrack(one);
        // Play is denied: the entry becomes current but the state stays idle, no last track is
        // recorded and the player stays empty.
        app.until(100, () -> service.proxy.getState() instanceof IdleState && service.playlist.getCurrent() == one);
        assertNull(service.getLastTrack());
        assertEquals(-1, service.player.getPosition());
    }
}
