/*
 * Player state in which every overridden event, including play, skip and release, only reports the
 * controller's current track to the sink's onIdle. No method here calls setState, so the
 * controller leaves this state only through code outside this class.
 */
package com.dortatia.musicdropnplay.player.state;

public final class IdleState
  extends PlayerState
{
  private PlayerController controller;
  
  /**
   * Keeps the controller whose sink and currentTrack each event reads at call time.
   */
  IdleState(PlayerController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public final void ready()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void skip(int offset)
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void fail()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void stop()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void release()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void startBuffering()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
  
  @Override
  public final void pause()
  {
    this.controller.sink.onIdle(this.controller.currentTrack);
  }
}
