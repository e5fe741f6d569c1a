/*
 * Waits for the current track to be prepared, then moves to the playing state and passes the
 * duration to the service. Shuffle changes reset playback and go idle. Next and stop are passed to
 * the service with a fresh auto-prompt state.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.player.state.PlayerController;

public final class PreparingState extends PlayerState
{
	PreparingState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "PreparingState";}
	
	public final void onPlaybackEvent(String track_uri, int err_code) 
	{ 
		// these codes end in the idle state; any other moves on to the next track
		if (err_code == PlayerController.BUFFERING ||
			err_code == PlayerController.PAUSED ||
			err_code == PlayerController.PREPARED ||
			err_code == PlayerController.UNAVAILABLE)
		{
			context.setState(new IdleState(context));
			LocalService.getInstance().notifyPlaybackEvent(track_uri, err_code);
		}
		else
			LocalService.getInstance().playNext(new AutoPromptState(context), new IdleState(context));
	}

	/**
	 * Reached only from PlaylistPlayer.onTrackPrepared, which forwards the call while this is the
	 * current state; the state changes before the service is notified.
	 */
	public final void onTrackPrepared(String track_uri, int duration, boolean duration_updated)
	{
		PlayingState next_state = new PlayingState(context);
		context.setState(next_state);
		LocalService.getInstance().notifyTrackPrepared(track_uri, duration, duration_updated);
	}

	public final void onShuffleChanged(boolean shuffle)
	{
		context.setState(new IdleState(context));		
		LocalService.getInstance().resetPlayback(shuffle);
	}

	public final void onNext()
	{
		LocalService s = LocalService.getInstance();
		s.playNext(new AutoPromptState(context), null);
	}

	public final void onStop()
	{
		LocalService s = LocalService.getInstance();
		s.stop(new AutoPromptState(context));
	}
}
