package com.dortatia.musicdropnplay.player.state;

/**
 * A track that cannot resume has ended (PlayingState.complete); the service answers onComplete with
 * a play of the next track, which starts a new load. Every other listed event reports status 1.
 */
class PreparingState
  extends PlayerState
{
  private PlayerController controller;

  PreparingState(PlayerController paramPlayerController)
  {
    this.controller = paramPlayerController;
  }

  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    this.controller.startLoad(t, playHybrid, count);
  }

  @Override
  public final void ready()
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }

  @Override
  public final void skip(int paramInt)
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }

  @Override
  public final void fail()
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }

  @Override
  public final void stop()
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }

  @Override
  public final void release()
  {
    this.controller.clearPending();
    this.controller.setState(new IdleState(this.controller));
    this.controller.sink.onIdle(this.controller.CURRENT_TRACK);
  }

  @Override
  public final void startBuffering()
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }

  @Override
  public final void pause()
  {
    this.controller.sink.onStatus(this.controller.CURRENT_TRACK, 1);
  }
}
