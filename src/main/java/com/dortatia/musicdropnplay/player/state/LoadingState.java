/*
 * Covers the wait for a link and for prepare: the controller opens the cache's link and calls
 * prepareAsync, and the resulting onPrepared arrives here as ready. A failure in open goes through
 * fail to StoppedState with FAILED. A new play restarts loading, release only reports idle, and
 * tags heard from the stream are passed straight to the sink.
 */
package com.dortatia.musicdropnplay.player.state;

import com.dortatia.musicdropnplay.api.Track;

/**
 * A track is being loaded: the current state and the target of load are this one object. Prepared
 * starts the MediaPlayer (at count ms when count is above 0) and reports status 3 with PlayingState
 * in place.
 */
final class LoadingState
  extends PlayerState
{
  private PlayerController controller;
  /** Start offset in ms. */
  private int count;

  LoadingState(PlayerController controller, int count)
  {
    this.controller = controller;
    this.count = count;
  }

  @Override
  public final void ready()
  {
    this.controller.mediaPlayer.start();
    // The seek follows start; with a count of 0 or below, e.g. -1, playback begins at the start of
    // the track.
    if (this.count > 0) {
      this.controller.mediaPlayer.seekTo(this.count);
    }
    this.controller.clearPending();
    this.controller.setState(new PlayingState(this.controller, this.controller.resumable));
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PREPARED);
  }

  @Override
  public final void fail()
  {
    this.controller.fail(PlayerController.FAILED);
  }

  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    this.controller.startLoad(t, playHybrid, count);
  }

  @Override
  public final void release()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }

  /** Tags can come from the stream's head before the MediaPlayer is prepared. */
  @Override
  public final void setTrack(Track track)
  {
    this.controller.sink.onTrack(track);
  }

  @Override
  public final boolean isCurrent(String t)
  {
    return t.equals(this.controller.currentTrack);
  }
}
