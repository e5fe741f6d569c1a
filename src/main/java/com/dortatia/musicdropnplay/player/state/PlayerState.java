/*
 * Lists the events a player-engine state can receive and gives each a neutral answer, so a
 * subclass overrides only what it reacts to. Events the current state does not handle have no
 * effect.
 */
package com.dortatia.musicdropnplay.player.state;

import com.dortatia.musicdropnplay.api.Track;

/**
 * Base of the player engine's states. Every event is a no-op by default (isCurrent gives false,
 * getPosition -1), so a state reacts only to the events it overrides. States keep their own
 * controller, which puts StoppedState or IdleState in place after a stop or release event.
 */
public abstract class PlayerState
{
  /** The media player is prepared, or its buffer is full again. */
  public void ready() {}

  public void skip(int offset) {}

  public void play(String t, boolean playHybrid, int count) {}

  /** The track could not be loaded. */
  public void fail() {}

  public void stop() {}

  public void release() {}

  public void startBuffering() {}

  public void pause() {}

  public void setTrack(Track track) {}

  /**
   * In the default, no track t is ever current.
   */
  public boolean isCurrent(String t)
  {
    return false;
  }

  public void seek(int position) {}

  public void resume() {}

  /**
   * Returns -1 in any state that does not override this, meaning no position is known.
   */
  public int getPosition()
  {
    return -1;
  }

  /** The media player reached the end of the track. */
  public void complete() {}
}
