/*
 * Overrides nothing, so play starts a load and the other listed events report STOPPED, as in
 * StoppedState.
 */
package com.dortatia.musicdropnplay.player.state;

/**
 * A resumable track has ended (PlayingState.complete). The proxy has served the whole stream, so
 * it waits for the next play as PreparingState does.
 */
final class RecoveringState
  extends PreparingState
{
  RecoveringState(PlayerController controller)
  {
    super(controller);
  }
}
