/*
 * Wraps one MediaPlayer and a swappable PlayerState: public commands and the MediaPlayer callbacks
 * are handed to the current state, which picks the next state and the status sent to the sink. A
 * load sets currentTrack, resets the player and records its LoadingState as pending before asking
 * the cache for a link. The answer comes back through LoadCallback to open or refuse, which act
 * only while that target is still pending. Every exit from a load clears pending, so a late answer
 * is ignored: stop, release, fail, a new load, and ready.
 */
package com.dortatia.musicdropnplay.player.state;

import android.media.MediaPlayer;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.Sink;

/**
 * The player engine: one MediaPlayer driven through the current PlayerState. It is built and used
 * on the service thread, so the MediaPlayer's callbacks arrive there too. The commands (play,
 * pause, resume, stop, release) hand the event to the state and do the matching MediaPlayer action.
 */
public final class PlayerController
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{
  /** Status codes given to sink.onStatus; 1, 2 and 4 come from the states themselves. */
  public static final int STOPPED = 1;
  public static final int BUFFERING = 2;
  public static final int PREPARED = 3;
  public static final int PAUSED = 4;
  /** No link for an uncached track: not signed in, or offline. */
  public static final int UNAVAILABLE = 5;
  /** The track could not be loaded or played. */
  public static final int FAILED = 6;
  /**
   * Receives every status and track event; it is set once, by the constructor.
   */
  Sink sink;
  /** Key of the track being loaded or played; set by load. */
  String currentTrack = null;
  /**
   * Null after release; stop and release check for that.
   */
  MediaPlayer mediaPlayer;
  /**
   * The source of links; requestFile is the only call made on it here.
   */
  private CacheManager cache;
  /**
   * Starts as StoppedState and changes only through setState.
   */
  private PlayerState state;
  /** Whether the stream of currentTrack can resume (notifyTrack); PlayingState is built with it. */
  boolean resumable = true;
  /** The load that waits for its link; clearPending drops it so a late answer is ignored. */
  private LoadingState pending = null;

  public PlayerController(Sink sink, CacheManager cache)
  {
    this.sink = sink;
    this.cache = cache;
    this.mediaPlayer = new MediaPlayer();
    // The listeners are set before any load, so no prepare, completion, error or info callback can
    // be missed.
    this.mediaPlayer.setOnPreparedListener(this);
    this.mediaPlayer.setOnCompletionListener(this);
    this.mediaPlayer.setOnErrorListener(this);
    this.mediaPlayer.setOnInfoListener(this);
    this.state = new StoppedState(this);
  }

  final void clearPending()
  {
    this.pending = null;
  }

  final void setState(PlayerState state)
  {
    this.state = state;
  }

  /**
   * Asks the cache for the track's local proxy link; the answer opens it in the MediaPlayer. With
   * playHybrid the track is on the device and is played through the proxy's offline link, without
   * a Dropbox lookup.
   */
  final void load(String t, LoadingState target, boolean playHybrid)
  {
    this.currentTrack = t;
    // Reset to true for each new track; notifyTrack may lower it once that track's stream opens.
    this.resumable = true;
    // reset returns the MediaPlayer to its idle state, so open can call setDataSource on it.
    this.mediaPlayer.reset();
    this.pending = target;
    // The third argument is the negation of playHybrid, and the fourth is always true here.
    this.cache.requestFile(t, new LoadCallback(this, target), !playHybrid, true);
  }

  /** The link for target's track: prepare it, unless the load was dropped meanwhile. */
  final void open(LoadingState target, String url)
  {
    // For example, a second play made a new LoadingState, so the link for the first load arrives
    // with a stale target and is dropped.
    if (this.pending != target) {
      return;
    }
    // Cleared before preparing, so a repeated answer for the same target cannot open the track
    // twice.
    this.pending = null;
    try
    {
      this.mediaPlayer.setDataSource(url);
      // Prepares asynchronously; onPrepared later hands control to the current state's ready.
      this.mediaPlayer.prepareAsync();
    }
    catch (Exception e)
    {
      // target.fail comes back to fail(FAILED) here, e.g. when setDataSource rejects the url.
      target.fail();
    }
  }

  /** No link for target's track: status 0 means not signed in or offline. */
  final void refuse(LoadingState target, int status)
  {
    if (this.pending == target) {
      // For example, status 0 gives UNAVAILABLE (5), and status 3 gives FAILED (6).
      fail(status == 0 ? UNAVAILABLE : FAILED);
    }
  }

  /** Stops the MediaPlayer and reports the error code for the current track. */
  final void fail(int code)
  {
    // Pending is dropped and the player reset before the sink hears the code, so any call the sink
    // makes back into the engine finds it already stopped.
    clearPending();
    this.mediaPlayer.reset();
    setState(new StoppedState(this));
    this.sink.onStatus(this.currentTrack, code);
  }

  /** Starts loading t: the body of PlayingState.play, for the states that end a track. */
  final void startLoad(String t, boolean playHybrid, int count)
  {
    clearPending();
    LoadingState loadingState = new LoadingState(this, count);
    // The new state and pending target are in place before requestFile, so even an answer
    // delivered during that call finds its target pending.
    setState(loadingState);
    load(t, loadingState, playHybrid);
    // onStart is sent after load has set currentTrack, so it names the new track.
    this.sink.onStart(this.currentTrack);
  }

  /** Tags parsed from the stream. */
  public final void onTrack(Track track)
  {
    this.state.setTrack(track);
  }

  /** The stream of key broke; the current track fails if it is that one. */
  public final void invalidate(String key)
  {
    // Only a state whose isCurrent matches the key makes it fail, so a broken stream of a track
    // that is no longer current is ignored.
    if (this.state.isCurrent(key)) {
      fail(FAILED);
    }
  }

  /** The stream of key opened; resumable is kept for the current track. */
  public final void notifyTrack(boolean resumable, String key)
  {
    // A stream that opens for a track which is no longer current cannot change the flag of the
    // track that is.
    if (key.equals(this.currentTrack)) {
      this.resumable = resumable;
    }
  }

  public final void play(String t, boolean playHybrid, int count)
  {
    // PausedState takes no play, so a paused track is stopped first.
    if (this.state instanceof PausedState) {
      // After stop, the state is StoppedState unless the state's own stop chose IdleState, and
      // that state then handles the play.
      stop();
    }
    this.state.play(t, playHybrid, count);
  }

  public final void pause()
  {
    // The MediaPlayer is paused only when the state ended up in PausedState and the player is
    // actually playing, so a state that does not take pause leaves playback running.
    this.state.pause();
    if ((this.state instanceof PausedState) && (this.mediaPlayer.isPlaying())) {
      this.mediaPlayer.pause();
    }
  }

  /** Plays a paused track on; other states are left as they are. */
  public final void resume()
  {
    if (this.state instanceof PausedState)
    {
      // start continues from the paused position, and the new PlayingState takes the stream's
      // resumable flag.
      this.mediaPlayer.start();
      setState(new PlayingState(this, this.resumable));
    }
  }

  /** Stops the track; no state but Stopped or Idle remains. */
  public final void stop()
  {
    clearPending();
    // The state handles stop first, and only a state other than Stopped or Idle is then replaced.
    this.state.stop();
    if (!(this.state instanceof StoppedState) && !(this.state instanceof IdleState)) {
      setState(new StoppedState(this));
    }
    // This is guarded because release may already have set the player to null.
    if (this.mediaPlayer != null) {
      this.mediaPlayer.reset();
    }
  }

  /** Ends the engine: the state goes Idle and the MediaPlayer is released. */
  public final void release()
  {
    clearPending();
    // The state's release runs first, e.g. LoadingState and BufferingState send onIdle, and only
    // then does the engine switch to IdleState.
    this.state.release();
    if (!(this.state instanceof IdleState)) {
      setState(new IdleState(this));
    }
    if (this.mediaPlayer != null)
    {
      this.mediaPlayer.release();
      // Set to null so that stop skips the player and getDuration falls back to -1.
      this.mediaPlayer = null;
    }
  }

  /** Playback position in ms, or -1 when nothing plays. */
  public final int getPosition()
  {
    // Each state supplies its own answer.
    return this.state.getPosition();
  }

  /** Duration of the prepared track in ms, or -1. */
  public final int getDuration()
  {
    // Any exception, including one after release when the player is null, leaves the result at -1.
    int i = -1;
    try
    {
      i = this.mediaPlayer.getDuration();
    }
    catch (Exception e) {}
    return i;
  }

  @Override
  public final void onPrepared(MediaPlayer mp)
  {
    // What prepared means is up to the current state; LoadingState starts playback and seeks
    // there.
    this.state.ready();
  }

  @Override
  public final void onCompletion(MediaPlayer mp)
  {
    this.state.complete();
  }

  /** Handled here, so no completion follows. */
  @Override
  public final boolean onError(MediaPlayer mp, int what, int extra)
  {
    // fail resets the player and moves to StoppedState before the sink hears FAILED, whatever
    // state was current.
    fail(FAILED);
    return true;
  }

  @Override
  public final boolean onInfo(MediaPlayer mp, int what, int extra)
  {
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
    {
      // Each state reacts in its own way; BufferingState, for example, reports status 2 again.
      this.state.startBuffering();
      return true;
    }
    // Only a buffering state waits for the end of buffering; for a loading one, ready means prepared.
    if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END) && (this.state instanceof BufferingState))
    {
      this.state.ready();
      return true;
    }
    // Returning false leaves all other info codes unhandled.
    return false;
  }
}
