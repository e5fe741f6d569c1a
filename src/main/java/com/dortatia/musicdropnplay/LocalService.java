/*
 * Hosts playback as an Android Service. onCreate starts three worker loopers and the service
 * thread, then blocks until startPlayer has built everything. UI calls arrive on the caller's
 * thread and post lambdas or tasks onto handler. The playlist player's states then call back into
 * the methods in the playlist-player section on that same thread. Results return to the UI through
 * runAsync, which runs the fallback inline, or drops the result, when no UI handler exists. The
 * static instance is valid only from onCreate to onDestroy.
 */
package com.dortatia.musicdropnplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.callback.ReadyCallback;
import com.dortatia.musicdropnplay.callback.ServiceListener;
import com.dortatia.musicdropnplay.dropbox.DropboxBrowser;
import com.dortatia.musicdropnplay.fetch.Fetcher;
import com.dortatia.musicdropnplay.listener.FetchListener;
import com.dortatia.musicdropnplay.player.Controller;
import com.dortatia.musicdropnplay.player.PendingCommand;
import com.dortatia.musicdropnplay.player.RetrieveListener;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.player.stream.StreamScheduler;
import com.dortatia.musicdropnplay.player.stream.StreamSession;
import com.dortatia.musicdropnplay.playlist.PlaybackListener;
import com.dortatia.musicdropnplay.playlist.CacheState;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.state.AutoPromptState;
import com.dortatia.musicdropnplay.playlist.state.DownloadingState;
import com.dortatia.musicdropnplay.playlist.state.FetchingState;
import com.dortatia.musicdropnplay.playlist.state.IdleState;
import com.dortatia.musicdropnplay.playlist.state.PausedState;
import com.dortatia.musicdropnplay.playlist.state.PlayerState;
import com.dortatia.musicdropnplay.playlist.state.PlayingState;
import com.dortatia.musicdropnplay.playlist.state.PlaylistPlayer;
import com.dortatia.musicdropnplay.playlist.state.StartingState;
import com.dortatia.musicdropnplay.util.ImageDataCache;
import com.dortatia.musicdropnplay.util.LicenseChecker;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dortatia.musicdropnplay.util.NetworkUtil;
import com.dortatia.musicdropnplay.util.ResultCallback;
import com.dortatia.musicdropnplay.util.WorkerThread;
import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The playback service, a singleton. Its own thread (a WorkerThread whose command is
 * ServiceInitializer) builds and drives the player: the cache, the stream proxy and its session,
 * the player engine, the Dropbox browser, the tag fetcher and the playlist player, which is the
 * proxy every command and engine event goes through. Every call into the playlist player is made
 * on that thread; the UI's entry points post to it.
 */
public class LocalService extends Service implements Controller {
    /** Checks are skipped for this long after the start (ms). */
    private static final int LICENCE_GRACE = 300000;
    /** The stored cache limit (MB), with its default. */
    private static final String PREFS = "service";
    private static final String KEY_CACHE_LIMIT = "cache_limit_mb";
    private static final int DEFAULT_CACHE_LIMIT = 200;
    /** A listed track still uncached after this many prefetch requests is given up. */
    private static final int DOWNLOAD_ATTEMPTS = 3;
    /**
     * Notification channel id for notifyPlayback. Android treats creating a channel again with the
     * same id as an update.
     */
    private static final String CHANNEL = "playback";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span;
     * CallReceiver checks for that.
     */
    private static LocalService instance = null;

    /** The service thread's handler, made by ServiceInitializer. */
    volatile Handler handler;
    Context context;
    PlaybackStore store;
    PlayQueue queue;
    ImageDataCache imageCache;
    TrackStore tracks;
    PlaylistStore playlist;
    NowPlaying nowPlaying;
    /** The bound client, or null. */
    ServiceListener playbackListener = null;
    Controller controller = null;
    /**
     * Set by onDestroy and by update(false); only update(true) sets it back to false.
     */
    boolean stopped = false;
    /**
     * Set by onSignedIn. refresh reads it to retry a sign-in, and finishConnect reads it to choose
     * the offline mode.
     */
    boolean connectFailed = false;
    /** Whether a sign-in failure may restart the sign-in; it may once until a sign-in succeeds. */
    public boolean restartAllowed = true;

    /** The worker thread for the cache, the fetcher and the album-art cache. */
    Handler workerHandler;
    private Handler readerHandler;
    private Handler writerHandler;
    /** The handler of the thread that created the service; bind callbacks run there. */
    private Handler creatorHandler;
    /**
     * Counted down in startPlayer's finally block, so onCreate's wait ends even if building the
     * player throws.
     */
    private CountDownLatch ready;
    StreamScheduler scheduler;
    CacheManager cacheManager;
    StreamSession session;
    PlayerController player;
    /**
     * Holds the current PlayerState. UI commands go to proxy.getState(), and engine events go
     * through proxy.
     */
    PlaylistPlayer proxy;
    DropboxBrowser browser;
    Fetcher fetcher;
    LicenseChecker licenseChecker;
    ProgressTicker ticker;
    private SignInCommand signIn;
    private FetchTarget fetchTarget;
    /** The connect in progress and the listener of the last one. */
    private ServiceConnector connector = null;
    private ConnectionListener connectionListener = null;
    /** The auto-play mode of the last sign-in, and a change not yet told to the playlist player. */
    private AutoPlayMode lastMode = null;
    private AutoPlayMode[] autoPlayModes = null;
    /**
     * The entry last started, or last stepped back to while paused. Its path is what stops pass to
     * proxy.onReset.
     */
    private PlaylistEntry lastTrack = null;
    /** The keys of a playlist download still uncached, the one requested last and its requests. */
    private List<String> downloads = null;
    /**
     * The size of the list at the start, so progress stays relative to the whole list as keys are
     * removed.
     */
    private int downloadTotal = 0;
    private String requested = null;
    private int attempts = 0;

    public static LocalService getInstance() {
        return instance;
    }

    /** Runs task on the UI thread; with no UI, runs fallback (if any) at once on this thread. */
    public static void runAsync(Runnable task, Runnable fallback) {
        Handler ui = MainHost.getHandler();
        if (ui != null) {
            ui.post(task);
        } else if (fallback != null) {
            // Callers that need the work done either way pass the same runnable twice, as
            // saveChanges and findPlaylist do.
            fallback.run();
        }
    }

    /**
     * Waits at most 10 s and returns either way. On an interrupt it sets the thread's interrupt
     * flag again so callers can still see it.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the worker threads and the service thread, and returns once the player is built. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any thread starts.
        instance = this;
        this.context = getApplicationContext();
        this.store = new PlaybackStore(this);
        this.tracks = new TrackStore(this);
        this.playlist = new PlaylistStore(this.context);
        this.nowPlaying = new NowPlaying(this, new PlaylistEntry(getString(R.string.app_name), "", 0));
        this.signIn = new SignInCommand(this);
        this.fetchTarget = new FetchTarget(this);
        // Each thread counts down through the runnable passed to it. The handlers are read only
        // after all three have done so, or after 10 s.
        CountDownLatch workers = new CountDownLatch(3);
        WorkerThread worker = new WorkerThread(null, workers::countDown);
        WorkerThread reader = new WorkerThread(null, workers::countDown);
        WorkerThread writer = new WorkerThread(null, workers::countDown);
        worker.start();
        reader.start();
        writer.start();
        await(workers);
        this.workerHandler = worker.getHandler();
        this.readerHandler = reader.getHandler();
        this.writerHandler = writer.getHandler();
        // Made before the service thread starts, because startPlayer counts it down on that
        // thread.
        this.ready = new CountDownLatch(1);
        // new Handler() takes the looper of the thread running onCreate, the main thread for a
        // Service. startPlayer keeps it as creatorHandler for bind callbacks.
        new WorkerThread(null, new ServiceInitializer(this, new Handler())).start();
        // Blocks the creating thread until startPlayer finishes, or 10 s pass, so the UI entry
        // points find the player already built.
        await(this.ready);
    }

    /** On the service thread (StartPlayerTask): builds the player, then signs in. */
    final void startPlayer(Handler creator) {
        // The outer try/finally always releases onCreate's wait. An exception from any step still
        // propagates on the service thread.
        try {
            this.creatorHandler = creator;
            try {
                // StreamScheduler needs a local port for the stream proxy. Without one nothing can
                // be served, so the failure is rethrown unchecked.
                this.scheduler = new StreamScheduler();
            } catch (IOException e) {
                throw new IllegalStateException("no local port for the stream proxy", e);
            }
            // CacheManager lists the cache folder when it is built
            new File(StreamSession.CACHE_DIR).mkdirs();
            this.cacheManager = new CacheManager(this.scheduler.getPort(), this.workerHandler, this.scheduler, this.context);
            // Makes this service the Controller the cache manager reports to, for example through
            // setEntry when a cache state changes.
            this.cacheManager.player = this;
            PlayerEvents events = new PlayerEvents(this);
            this.cacheManager.setSink(events);
            // One PlayerEvents sink receives events from both the cache manager and the player.
            this.player = new PlayerController(events, this.cacheManager);
            this.licenseChecker = new LicenseChecker(this.context, LICENCE_GRACE);
            // handler was made by ServiceInitializer before this runs, so the checker can post
            // back to the service thread.
            this.licenseChecker.setHandler(this.handler);
            this.session = new StreamSession(this.readerHandler, this.writerHandler, this.licenseChecker, this.context, true, 1);
            this.session.setPlayer(this.player);
            this.session.setCacheManager(this.cacheManager);
            // Started only after the session has its player and cache manager, so the first
            // request finds both set.
            this.scheduler.start(this.session);
            this.browser = new DropboxBrowser(this.cacheManager);
            this.fetcher = new Fetcher(this.cacheManager, this.workerHandler, this.context);
            this.proxy = new PlaylistPlayer();
            this.ticker = new ProgressTicker(this);
            // A limit stored earlier wins over the 200 MB default.
            this.cacheManager.setCacheLimit(getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_CACHE_LIMIT, DEFAULT_CACHE_LIMIT), null);
            MediaUtils.copyPromptAssets(this);
            RemoteControlReceiver.register();
            // Sign-in comes last, through execute, once the cache manager and player it relies on
            // exist.
            execute(this.signIn);
        } finally {
            this.ready.countDown();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops the player and the threads; later reports are dropped. */
    @Override
    public void onDestroy() {
        // Set first so that work still queued can see the service is going away.
        this.stopped = true;
        this.handler.post(new WakeLockReleaser(this));
        // The teardown is posted rather than run here, so it happens on the service thread after
        // work already queued. quitSafely below still runs these tasks because they are already
        // due.
        this.handler.post(() -> {
            this.ticker.stop();
            this.player.release();
            this.session.stop();
            this.scheduler.close();
            this.fetcher.reset();
            this.browser.finish();
        });
        this.handler.getLooper().quitSafely();
        this.workerHandler.getLooper().quitSafely();
        this.readerHandler.getLooper().quitSafely();
        this.writerHandler.getLooper().quitSafely();
        LicenseChecker.destroy();
        // Cleared so that getInstance callers such as CallReceiver stop posting to loopers that
        // have quit.
        instance = null;
        super.onDestroy();
    }

    // ----- UI entry points: each hops to the service thread -----

    /** A tap on an entry. A track that stop left waiting is replaced by the tapped one. */
    public final void playTrack(PlaylistEntry entry) {
        this.handler.post(() -> {
            AutoPromptState waiting = stoppedState();
            // onPlayTrack returning false means the current state ignored the tap. Only then, and
            // only if stop left a track waiting and the entry is playable, does the waiting state
            // take the tapped entry and start it.
            if (!this.proxy.getState().onPlayTrack(entry) && waiting != null && selectTrack(entry)) {
                waiting.setTrack(entry);
                waiting.startAutoPlay();
            }
        });
    }

    /** Reads the tags of the entries; l hears each track. */
    public final void fetchTags(List<PlaylistEntry> entries, com.dortatia.musicdropnplay.api.PlaylistCallback l) {
        this.handler.post(() -> this.proxy.getState().onPlayList(entries, l));
    }

    /** Caches the entries; l hears each track, its progress and errors. */
    public final void downloadList(List<PlaylistEntry> entries, DownloadCallback l) {
        this.handler.post(() -> this.proxy.getState().onPlaylistLoaded(entries, l));
    }

    /** Play/pause. A track that stop left waiting starts again. */
    public final void onPlayCommand() {
        this.handler.post(() -> {
            AutoPromptState waiting = stoppedState();
            if (waiting != null) {
                waiting.startAutoPlay();
            } else {
                this.proxy.getState().onPlay();
            }
        });
    }

    public final void onNextCommand() {
        this.handler.post(() -> this.proxy.getState().onNext());
    }

    public final void onPreviousCommand() {
        this.handler.post(() -> this.proxy.getState().onPrevious());
    }

    public final void onStopCommand() {
        this.handler.post(() -> this.proxy.getState().onStop());
    }

    public final void onReplayCommand() {
        this.handler.post(() -> this.proxy.getState().onReplay());
    }

    /** The play order follows the shuffle setting from now on; the states decide the rest. */
    public final void setShuffle(boolean shuffle) {
        this.handler.post(() -> {
            // The queue changes first, so the state sees the new order when it is told.
            this.queue.setShuffle(shuffle);
            this.proxy.getState().onShuffleChanged(shuffle);
        });
    }

    /** The AutoPromptState that stop left current with its track, or null (also while a prompt plays). */
    private AutoPromptState stoppedState() {
        PlayerState current = this.proxy.getState();
        return current instanceof AutoPromptState && !this.tracks.waitsFor(current) ? (AutoPromptState) current : null;
    }

    public final void setListener(ServiceListener l) {
        this.handler.post(new ListenerAssigner(this, l));
    }

    /** cb runs on the thread that created the service, which is ready once onCreate returned. */
    public final void bind(ReadyCallback cb) {
        this.creatorHandler.post(new TargetRunner(this, cb));
    }

    /** l gets the playlist on the UI thread. */
    final void requestPlaylist(PlaylistLoadListener l) {
        this.handler.post(new EventDispatch(this, l));
    }

    /**
     * Signs in to Dropbox again; l hears the start and the end. The connect becomes current on the
     * service thread as it runs, so an earlier sign-in that ends before it doesn't end it.
     */
    final void connect(ConnectionListener l) {
        ServiceConnector connector = new ServiceConnector(l, this.signIn);
        this.handler.post(() -> {
            this.connectionListener = l;
            this.connector = connector;
            connector.run();
        });
    }

    /** Wipes the track cache, then the album-art cache (on the UI thread); cb hears the outcome. */
    final void clearCaches(ResultCallback cb) {
        Runnable clearImages = () -> this.imageCache.clearCache(cb);
        // clearImages is its own fallback, so the album-art cache is cleared even with no UI, then
        // on the calling thread.
        this.handler.post(() -> this.cacheManager.postWhenReady(() -> runAsync(clearImages, clearImages)));
    }

    /** The metadata of one Dropbox folder. */
    public final void fetchFolder(String path, RetrieveListener cb) {
        this.handler.post(() -> this.cacheManager.requestStream(path, cb));
    }

    /** Walks path and its subfolders; cb hears the songs on the UI thread. */
    public final void scanFolder(String path, FetchListener cb) {
        // Each scan gets a new Session and SessionObserver, so cb belongs to this scan alone.
        this.handler.post(() -> this.browser.openFolder(path, new SessionObserver(new Session(cb))));
    }

    public final void stopScan() {
        this.handler.post(() -> this.browser.finish());
    }

    /** Stops the current song; l hears (on the UI thread) whether it was paused. */
    public final void stopPlayback(ResultListener l) {
        this.handler.post(() -> {
            PlayerState current = this.proxy.getState();
            // Read before stopping, because stopping changes what the state would report.
            boolean paused = current instanceof PausedState;
            this.ticker.stop();
            this.player.stop();
            // a download or fetch in progress keeps its state
            if (!(current instanceof FetchingState) && !(current instanceof DownloadingState)) {
                // Passes the path last started, or null if nothing was started yet.
                this.proxy.onReset(this.lastTrack == null ? null : this.lastTrack.getPath());
            }
            Runnable report = () -> l.onFinished(paused);
            // report is its own fallback, so l hears the result even with no UI.
            runAsync(report, report);
        });
    }

    /** Pauses the playback (true) or plays it on (false), when it is not so already. */
    public final void setPaused(boolean paused) {
        this.handler.post(() -> {
            PlayerState current = this.proxy.getState();
            // onPlay toggles, so it is called only in the state that needs the change. For
            // example, setPaused(true) while paused does nothing, and while playing it pauses.
            if (paused ? current instanceof PlayingState : current instanceof PausedState) {
                current.onPlay();
            }
        });
    }

    /** The playlist for path; there is one, handed over on the UI thread. */
    public final void findPlaylist(String path, PlaylistCallback cb) {
        // The playlist is read when the answer runs, not when findPlaylist is called.
        Runnable answer = () -> cb.onPlaylistReady(this.playlist.getResult());
        runAsync(answer, answer);
    }

    public final void updateEntry(PlaylistEntry entry) {
        this.playlist.update(entry);
    }

    /** Keeps the playlist, after the additions already queued on the UI thread. */
    public final void saveChanges() {
        Runnable save = () -> this.playlist.save();
        runAsync(save, save);
    }

    /** Signs in again after a sign-in failure; a second restart waits for a sign-in that works. */
    public final void restart() {
        // Cleared before reconnecting. Only onSignedIn(true) sets it again, which limits a run of
        // failures to one restart.
        this.restartAllowed = false;
        // With a listener from an earlier connect, the UI again hears the start and end. Otherwise
        // the sign-in is posted with no UI reports.
        if (this.connectionListener != null) {
            connect(this.connectionListener);
        } else {
            this.handler.post(() -> execute(this.signIn));
        }
    }

    /** false stops and resets the playback and keeps the service from connecting; true undoes that. */
    public final void update(boolean running) {
        this.handler.post(() -> {
            // A true value only clears the flag; nothing here restarts playback.
            this.stopped = !running;
            if (!running) {
                this.ticker.stop();
                this.player.stop();
                this.proxy.onReset(this.lastTrack == null ? null : this.lastTrack.getPath());
            }
        });
    }

    /** Signs in again if the last sign-in failed and a network is back. */
    final void refresh() {
        // After a sign-in that worked, connectFailed is false, so this does nothing even with a
        // network.
        if (this.connectFailed && NetworkUtil.getInstance(this.context).isConnected()) {
            execute(this.signIn);
        }
    }

    public final void onImageCacheCleared() {
        this.handler.post(new CacheCleanup(this));
    }

    // ----- connect -----

    /** The cache signs out, then runs cmd, which signs in again. */
    final void execute(PendingCommand cmd) {
        // The command goes to the cache manager before reset, so reset has it ready to run once
        // signed out.
        this.cacheManager.setServer(cmd);
        this.cacheManager.reset();
    }

    /** The sign-in ended: the connecting UI closes and the auto-play mode follows the outcome. */
    final void onSignedIn(boolean signedIn) {
        this.connectFailed = !signedIn;
        if (signedIn) {
            this.restartAllowed = true;
        }
        // Only a connect started through connect() has a connector; a plain execute(signIn) skips
        // the UI step. The field is cleared so a later sign-in does not report the same connect
        // twice.
        if (this.connector != null) {
            // A null fallback means that with no UI the done report is dropped.
            runAsync(new ConnectDoneTask(this.connector), null);
            this.connector = null;
        }
        finishConnect();
    }

    /** Ends a connect: a change between online and offline is kept for the next auto-play. */
    final void finishConnect() {
        AutoPlayMode mode = this.connectFailed ? AutoPlayMode.AutoOffline : AutoPlayMode.AutoOnline;
        // Example: online, then a failed sign-in gives lastMode AutoOnline and mode AutoOffline,
        // so autoPlayModes becomes {AutoOnline, AutoOffline} until getAutoPlayModes takes it. The
        // first sign-in only sets lastMode.
        if (this.lastMode != null && this.lastMode != mode) {
            this.autoPlayModes = new AutoPlayMode[] { this.lastMode, mode };
        }
        this.lastMode = mode;
    }

    /** The now-playing notification. */
    final void notifyPlayback(String title, int index) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on Android 8 and later. Creating it on every call
        // only updates it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The fixed id 1 makes each call replace the previous notification. setNumber shows the
        // index counted from 1, so index 0 shows 1.
        manager.notify(1, new Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title).setNumber(index + 1).build());
    }

    // ----- the playlist player's calls, on the service thread -----

    /** Makes entry (the playlist's own copy, if listed) the current one; only audio files play. */
    public final boolean selectTrack(PlaylistEntry entry) {
        // A null or non-audio entry returns false and leaves the current selection untouched.
        if (entry == null || !MediaUtils.isAudioFile(entry.getPath())) {
            return false;
        }
        List<PlaylistEntry> entries = this.playlist.getResult().getEntries();
        // Whatever PlaylistEntry.equals matches is swapped for the playlist's own copy, so later
        // flag and tag changes land on the listed entry.
        int i = entries.indexOf(entry);
        PlaylistEntry current = this.playlist.getCurrent();
        if (current != null) {
            // The old entry is unmarked here. The new one is marked playing only later, in
            // startTrack.
            current.setPlaying(false);
        }
        PlaylistEntry selected = i >= 0 ? entries.get(i) : entry;
        this.playlist.setCurrent(selected);
        Track tags = this.tracks.getCache().get(entry.getPath());
        // Cached tags fill in only an entry that has no artist yet, so tags already on the entry
        // are kept.
        if (tags != null && selected.getArtist() == null) {
            selected.setTags(tags.getTitle(), tags.getArtist(), tags.getAlbum());
        }
        return true;
    }

    /** The pair {previous, current} once after the online/offline mode changed, else null. */
    public final AutoPlayMode[] getAutoPlayModes() {
        AutoPlayMode[] modes = this.autoPlayModes;
        this.autoPlayModes = null;
        return modes;
    }

    /** Plays the spoken prompt for mode on the worker; its end reaches the current state once. */
    public final void startAutoPlay(AutoPlayMode mode) {
        // The state is registered before the prompt is posted, so the prompt's end can be matched
        // to it. stoppedState treats that state as busy until then.
        this.tracks.expect(this.proxy.getState());
        this.workerHandler.post(new PromptPlayer(this, mode));
        // Only a PlaybackListener client is told about the prompt.
        if (this.playbackListener instanceof PlaybackListener) {
            this.handler.post(new PromptNotifier(this, mode));
        }
    }

    /** Starts entry, from the device when it is cached. A refused licence starts nothing. */
    public final void startTrack(PlaylistEntry entry) {
        if (!this.licenseChecker.isAllowed()) {
            // code 5 takes StartingState to idle and is passed on to the client
            this.proxy.onPlaybackEvent(entry.getPath(), 5);
            return;
        }
        // lastTrack changes only once the licence allows playing.
        this.lastTrack = entry;
        entry.setPlaying(true);
        this.ticker.stop();
        String key = entry.getPath();
        // The cache state chooses the source: CACHED plays from the device, and any other state
        // streams.
        this.player.play(key, CacheManager.getCacheState(key) == CacheState.CACHED, 0);
    }

    public final void notifyTrackPrepared(String uri, int duration, boolean updated) {
        // The widget update is posted, while the ticker starts at once with the reported duration.
        // The index is read now, not when the task runs.
        this.handler.post(new RunThenNotify(this, new NowPlayingUpdater(this, this.store.getIndex()), uri, duration, updated));
        this.ticker.start(duration);
    }

    public final void notifyPlaybackEvent(String uri, int code) {
        this.handler.post(new PlaybackEventNotifier(this, uri, code));
    }

    /** Loads the next track later on this thread; the client hears which one. */
    public final void playNext(AutoPromptState next, IdleState fallback) {
        // queue.get(1) is the entry after the current one. TrackLoadNotifier is used only when one
        // exists and the client is a PlaybackListener; otherwise TrackLoader handles it, including
        // the case with no next track.
        if (this.queue.get(1) != null && this.playbackListener instanceof PlaybackListener) {
            this.handler.post(new TrackLoadNotifier(this, next, fallback));
        } else {
            this.handler.post(new TrackLoader(this, next, fallback));
        }
    }

    /** A track ended: the next one in the play order follows. */
    public final void skipTrack(AutoPromptState next, IdleState fallback) {
        playNext(next, fallback);
    }

    /**
     * Starts the track after the current one through next, as a tap does. With none, the player
     * stops and fallback becomes the state (with no fallback the playback goes on), and the client
     * hears that no track is ready. Returns {entry or null, its place in the playlist}.
     */
    final Object[] loadTrack(AutoPromptState next, IdleState fallback) {
        PlaylistEntry entry = this.queue.get(1);
        // selectTrack also refuses a non-audio entry, which then falls through like having no next
        // track.
        if (entry != null && selectTrack(entry)) {
            next.setTrack(entry);
            this.proxy.setState(next);
            next.startAutoPlay();
            // The place is boxed as a Long, and an entry missing from the playlist gives -1.
            return new Object[] { entry, Long.valueOf(this.playlist.getResult().getEntries().indexOf(entry)) };
        }
        if (fallback != null) {
            this.ticker.stop();
            this.player.stop();
            this.proxy.setState(fallback);
        }
        if (this.playbackListener instanceof PlaybackListener) {
            this.handler.post(new NoTrackTask(this));
        }
        // The 0 returned with no track is not a playlist position.
        return new Object[] { null, Long.valueOf(0L) };
    }

    /**
     * Goes back one track (the first one starts again). While playing, starting becomes the state
     * and the track starts with no prompt; while paused, the track is only selected and the player
     * stops in idle.
     */
    public final void playPrevious(StartingState starting, IdleState idle) {
        // queue.get(-1) is the previous entry. At the first track it is null: while playing, the
        // current entry restarts; while paused (starting is null), the call does nothing.
        PlaylistEntry entry = this.queue.get(-1);
        if (entry == null && starting != null) {
            entry = this.playlist.getCurrent();
        }
        if (entry == null || !selectTrack(entry)) {
            return;
        }
        if (starting != null) {
            this.proxy.setState(starting);
            // startTrack goes straight to the player, without the prompt that startAutoPlay plays.
            startTrack(entry);
        } else {
            this.ticker.stop();
            this.player.stop();
            // lastTrack is updated although nothing plays, so a later reset refers to this entry.
            this.lastTrack = entry;
            this.proxy.setState(idle);
        }
    }

    /** Stops the player and the ticks; the current entry, returned, no longer plays. */
    private PlaylistEntry stopCurrent() {
        this.ticker.stop();
        this.player.stop();
        PlaylistEntry current = this.playlist.getCurrent();
        if (current != null) {
            current.setPlaying(false);
        }
        return current;
    }

    /** Stops the player; the current track waits in aps for the next start. */
    public final void stop(AutoPromptState aps) {
        PlaylistEntry current = stopCurrent();
        // With no current entry, the state is left as it was.
        if (current != null) {
            aps.setTrack(current);
            this.proxy.setState(aps);
        }
    }

    public final PlaylistEntry getLastTrack() {
        return this.lastTrack;
    }

    public final void pausePlayback() {
        // The ticker stops first, so no progress tick fires for a paused player.
        this.ticker.stop();
        this.player.pause();
    }

    public final void resumePlayback() {
        this.player.resume();
        // Ticks restart from the player's total duration.
        this.ticker.start(this.player.getDuration());
    }

    /** The replay key pauses and plays on like play/pause. */
    public final void pauseReplay() {
        pausePlayback();
    }

    public final void resumeReplay() {
        resumePlayback();
    }

    /**
     * Stops the playback with no report to the playlist player (its callers have set the next
     * state already). With reorder the play order is made again. The client then redraws.
     */
    public final void resetPlayback(boolean reorder) {
        PlaylistEntry current = stopCurrent();
        if (reorder) {
            this.queue.reset();
        }
        // The path and index are taken now, before the posted task runs, so the client gets the
        // values at the moment of the reset.
        this.handler.post(new PlaybackResetTask(this, current == null ? null : current.getPath(), this.store.getIndex()));
    }

    /** Runs a task after the reset, on the service thread. */
    final void runDeferred(Runnable task) {
        // Posting puts the task behind anything resetPlayback already posted, so it runs after the
        // reset report.
        this.handler.post(task);
    }

    // ----- tags -----

    public final void fetchPlaylist(List<PlaylistEntry> entries) {
        List<String> paths = new ArrayList<String>();
        for (PlaylistEntry entry : entries) {
            paths.add(entry.getPath());
        }
        // Only the paths go to the fetcher; its results come back through fetchTarget.
        this.fetcher.startFetch(paths, this.fetchTarget);
    }

    public final void updateFetchedTrack(Track track, com.dortatia.musicdropnplay.api.PlaylistCallback l) {
        // The cache is updated before the client hears about the track.
        this.tracks.getCache().put(track.getKey(), track);
        l.onTrackUpdate(track);
    }

    public final void reportFetchEvent(String uri, int code, com.dortatia.musicdropnplay.api.PlaylistCallback l) {
        l.onPlaybackEvent(uri, code);
    }

    /** The tags the client set on the entries are kept. */
    public final void finishFetch() {
        saveChanges();
    }

    public final void cancelFetch(com.dortatia.musicdropnplay.api.PlaylistCallback l) {
        // The fetcher is reset before the client is told the fetch was cancelled.
        this.fetcher.reset();
        l.onFetchCancelled();
    }

    /** Tags parsed from the stream: kept, put on the entry, and the widget shows them. */
    final void updateTags(Track track) {
        // Cached even when this is not the current track; only the current entry and the widget
        // change.
        this.tracks.getCache().put(track.getKey(), track);
        PlaylistEntry current = this.playlist.getCurrent();
        if (current != null && current.getPath().equals(track.getKey())) {
            current.setTags(track.getTitle(), track.getArtist(), track.getAlbum());
            this.handler.post(new NowPlayingUpdater(this, this.store.getIndex()));
        }
    }

    // ----- playlist download: the stream session prefetches each listed track -----

    /** Caches the entries through the session's prefetch of the "next" track. */
    public final void downloadPlaylist(List<PlaylistEntry> entries) {
        // A new call replaces any list in progress and restarts the count, the request and the
        // attempts.
        this.downloads = new ArrayList<String>();
        for (PlaylistEntry entry : entries) {
            this.downloads.add(entry.getPath());
        }
        this.downloadTotal = this.downloads.size();
        this.requested = null;
        this.attempts = 0;
        // The first check is posted, so tracks already cached are reported after the caller
        // returns.
        this.handler.post(() -> checkDownloads());
    }

    /** Reports each listed track now cached; the download ends when none is left. */
    private void checkDownloads() {
        // Null after a cancel or finish, so late cache events do nothing.
        if (this.downloads == null) {
            return;
        }
        // Removing through the iterator keeps the loop valid while cached keys are dropped.
        for (Iterator<String> it = this.downloads.iterator(); it.hasNext();) {
            String key = it.next();
            if (CacheManager.getCacheState(key) == CacheState.CACHED) {
                it.remove();
                Track tags = this.tracks.getCache().get(key);
                this.proxy.onDownloadTrack(key, tags != null ? tags : new Track(key, null, null, null));
                // Progress is done keys over the total in integer math. Example: 4 listed with 1
                // left gives 100 * (4 - 1) / 4 = 75.
                this.proxy.onDownloadProgress(key, 100 * (this.downloadTotal - this.downloads.size()) / this.downloadTotal);
            }
        }
        // An empty list finishes at the first check without ever dividing by downloadTotal.
        if (this.downloads.isEmpty()) {
            this.proxy.getState().onDownloadFinished();
        }
    }

    /** The first listed track still uncached; one that stays so after a few requests is reported. */
    private String nextDownload() {
        while (!this.downloads.isEmpty()) {
            String key = this.downloads.get(0);
            // A new head key is announced once and its attempts reset to 1. Asking again for the
            // same head counts up.
            if (!key.equals(this.requested)) {
                this.requested = key;
                this.attempts = 1;
                this.proxy.onDownloadRequested(key);
                return key;
            }
            // Example with DOWNLOAD_ATTEMPTS 3: the head is returned on calls 1, 2 and 3. On call
            // 4 it is removed with error code 1, and the loop moves to the next key.
            if (++this.attempts <= DOWNLOAD_ATTEMPTS) {
                return key;
            }
            this.downloads.remove(0);
            this.proxy.onDownloadError(key, 1);
        }
        // Reached when the list runs out here. Returning null tells the stream there is nothing to
        // cache.
        this.proxy.getState().onDownloadFinished();
        return null;
    }

    /** The cache state of key changed (cached or removed). */
    @Override
    public final void setEntry(String key, Object value) {
        // Only keys in the active download list cause a new check.
        if (this.downloads != null && this.downloads.contains(key)) {
            checkDownloads();
        }
    }

    /** The client hears the request (posted when it is the bound client). */
    public final void requestDownload(String uri, DownloadCallback l) {
        // This is an identity check: only the bound client gets a posted DownloadRequestNotifier.
        // Any other callback is called directly on this thread.
        if (l == this.playbackListener) {
            this.handler.post(new DownloadRequestNotifier(this, uri));
        } else {
            l.onDownloadRequested(uri);
        }
    }

    public final void downloadTrack(String uri, Track track, DownloadCallback l) {
        l.onDownloadTrack(uri, track);
    }

    public final void updateDownloadProgress(String uri, int progress, DownloadCallback l) {
        l.onDownloadProgress(uri, progress);
    }

    public final void reportDownloadError(String uri, int code, DownloadCallback l) {
        l.onDownloadError(uri, code);
    }

    public final void cancelDownload(DownloadCallback l) {
        // Clearing the list makes later setEntry and checkDownloads calls do nothing.
        this.downloads = null;
        l.onDownloadCancelled();
    }

    public final void finishDownload() {
        this.downloads = null;
    }

    /** The key the stream should cache next: a listed download, else the track after the current one. */
    public final String getNextTrackKey() {
        // The download list wins only while DownloadingState is current. Otherwise a leftover list
        // is ignored and the next queued track is prefetched.
        if (this.downloads != null && this.proxy.getState() instanceof DownloadingState) {
            return nextDownload();
        }
        PlaylistEntry next = this.queue.get(1);
        return next == null ? null : next.getPath();
    }
}
