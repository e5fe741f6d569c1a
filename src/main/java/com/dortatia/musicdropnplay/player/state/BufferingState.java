/*
 * Entered while the MediaPlayer rebuffers. The controller routes the end of buffering here as
 * ready, which drops any pending load and returns to PlayingState with the current resumable flag.
 * play starts a new load, and pause moves to PausedState and reports PAUSED. Completion moves to
 * PreparingState before onComplete is sent. release only reports idle, because the controller
 * itself then switches to IdleState.
 */
package com.dortatia.musicdropnplay.player.state;

/**
 * The MediaPlayer waits for data. The end of buffering goes back to PlayingState; events that do
 * not change the state report status 2 again.
 */
final class BufferingState
  extends PlayerState
{
  private PlayerController controller;

  BufferingState(PlayerController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void ready()
  {
    this.controller.clearPending();
    this.controller.setState(new PlayingState(this.controller, this.controller.resumable));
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

  @Override
  public final void pause()
  {
    this.controller.clearPending();
    this.controller.setState(new PausedState(this.controller));
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }

  @Override
  public final void complete()
  {
    this.controller.setState(new PreparingState(this.controller));
    this.controller.sink.onComplete(this.controller.currentTrack);
  }

  @Override
  public final boolean isCurrent(String t)
  {
    // Keys are matched by equality, so an invalidate for the buffering track makes it fail.
    return t.equals(this.controller.currentTrack);
  }

  @Override
  public final void startBuffering()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.BUFFERING);
  }
}
