/*
 * Player state while a track plays. Transitions call clearPending before installing the next
 * state; release, startBuffering and pause then report to the sink, resume reports STOPPED first,
 * and stop reports nothing. play builds a LoadingState and passes it to load, and complete picks
 * RecoveringState or PreparingState from the resumable flag. seek and setTrack only report to the
 * sink without touching the media player.
 */
package com.dortatia.musicdropnplay.player.state;

import android.media.MediaPlayer;

import com.dortatia.musicdropnplay.api.Track;

public final class PlayingState
  extends PlayerState
{
  private PlayerController controller;
  /**
   * Fixed at construction; decides which state complete moves to.
   */
  private boolean resumable;
  
  PlayingState(PlayerController controller, boolean resumable)
  {
    this.controller = controller;
    this.resumable = resumable;
  }
  
  @Override
  public final void setTrack(Track track)
  {
    this.controller.sink.onTrack(track);
  }
  
  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    this.controller.clearPending();
    LoadingState loadingState = new LoadingState(this.controller, count);
    this.controller.setState(loadingState);
    this.controller.load(t, loadingState, playHybrid);
    // currentTrack is read after load has run, so onStart reports whatever load left there.
    this.controller.sink.onStart(this.controller.currentTrack);
  }
  
  @Override
  public final boolean isCurrent(String t)
  {
    // t must be non-null. A null currentTrack simply gives false.
    return t.equals(this.controller.currentTrack);
  }
  
  @Override
  public final void seek(int position)
  {
    this.controller.sink.onProgress(this.controller.currentTrack, position);
  }
  
  @Override
  public final void stop()
  {
    this.controller.clearPending();
    this.controller.setState(new StoppedState(this.controller));
  }
  
  @Override
  public final void release()
  {
    this.controller.clearPending();
    this.controller.setState(new IdleState(this.controller));
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void startBuffering()
  {
    this.controller.clearPending();
    this.controller.setState(new BufferingState(this.controller));
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.BUFFERING);
  }
  
  @Override
  public final void pause()
  {
    this.controller.clearPending();
    this.controller.setState(new PausedState(this.controller));
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void resume()
  {
    // STOPPED is reported while this state is still installed, before pending work is cleared.
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
    this.controller.clearPending();
    this.controller.setState(new StoppedState(this.controller));
  }
  
  @Override
  public final int getPosition()
  {
    MediaPlayer mediaPlayer = this.controller.mediaPlayer;
    // Stays -1 when there is no media player or getCurrentPosition throws IllegalStateException,
    // so callers must treat -1 as unknown.
    int pos = -1;
    if (mediaPlayer != null) {
      try
      {
        pos = mediaPlayer.getCurrentPosition();
      }
      catch (IllegalStateException e) {}
    }
    return pos;
  }
  
  @Override
  public final void complete()
  {
    // resumable true goes to RecoveringState and false to PreparingState; currentTrack is not
    // changed here, and onComplete is sent only after the new state is installed.
    if (this.resumable) {
      this.controller.setState(new RecoveringState(this.controller));
    } else {
      this.controller.setState(new PreparingState(this.controller));
    }
    this.controller.sink.onComplete(this.controller.currentTrack);
  }
}
