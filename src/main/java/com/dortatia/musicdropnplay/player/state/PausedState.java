/*
 * Player state in which every overridden event, play and pause included, only reports the
 * controller's current track with PAUSED status to the sink. None of these methods changes state,
 * so a play request while paused starts no load and leaves the player paused.
 */
package com.dortatia.musicdropnplay.player.state;

public final class PausedState
  extends PlayerState
{
  private PlayerController controller;
  
  /**
   * Controller fields are read when each event arrives, not at construction.
   */
  PausedState(PlayerController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public final void ready()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void skip(int offset)
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    // The track, flag and count arguments are ignored; only the status report goes out.
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void fail()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void stop()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void release()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void startBuffering()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
  
  @Override
  public final void pause()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.PAUSED);
  }
}
