/*
 * Answers the controller's events while no track plays. Play hands the track to the controller's
 * startLoad, and the other listed events only report STOPPED for the controller's current track.
 * Its methods are final, so PreparingState and RecoveringState inherit this behaviour unchanged.
 */
package com.dortatia.musicdropnplay.player.state;

/**
 * Stopped state, also the state the controller starts in. Play loads a track; every other listed
 * event only reports status 1.
 */
class StoppedState
  extends PlayerState
{
  /**
   * Reached for its sink, currentTrack and startLoad.
   */
  private PlayerController controller;

  StoppedState(PlayerController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void play(String t, boolean playHybrid, int count)
  {
    this.controller.startLoad(t, playHybrid, count);
  }

  @Override
  public final void ready()
  {
    // A late ready from the media player does not start playback here; the sink is told the track
    // is stopped.
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
  }

  @Override
  public final void stop()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
  }

  @Override
  public final void release()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
  }

  @Override
  public final void startBuffering()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
  }

  @Override
  public final void pause()
  {
    this.controller.sink.onStatus(this.controller.currentTrack, PlayerController.STOPPED);
  }
}
