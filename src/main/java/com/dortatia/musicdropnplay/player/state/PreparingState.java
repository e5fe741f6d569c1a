/*
 * Overrides nothing, so every event is handled exactly as StoppedState handles it.
 */
package com.dortatia.musicdropnplay.player.state;

/**
 * A track that cannot resume has ended (PlayingState.complete); the service answers onComplete with
 * a play of the next track, which starts a new load. It waits for that play as StoppedState does.
 */
class PreparingState
  extends StoppedState
{
  PreparingState(PlayerController controller)
  {
    super(controller);
  }
}
