/*
 * First state after a track is requested: a track start moves on to preparing, while any playback
 * event returns to idle and is passed on to the service.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;

public final class StartingState extends PlayerState
{
	StartingState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "StartingState";}
		
	public final void onPlaybackEvent(String track_uri, int err_code) 
	{ 
		context.setState(new IdleState(context));
		LocalService.getInstance().notifyPlaybackEvent(track_uri, err_code);
	}

	public final void onTrackStarted()
	{
		PreparingState next_state = new PreparingState(context);
		context.setState(next_state);
	}
}
