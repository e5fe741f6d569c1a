/*
 * Holds a selected track until it is started. It can start the track straight away through the
 * local service, moving the player to the starting state first. Otherwise it asks the service to
 * start auto-play in a mode chosen from the last two recorded modes. A playback event or a skip
 * while in this state both start the stored track.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

public class AutoPromptState extends PlayerState
{
	private PlaylistEntry track = null;
	/**
	 * The state is switched first, so a start notification arriving during startTrack is routed to
	 * StartingState.
	 */
	private void promptAutoPlay()
	{
		context.setState(new StartingState(context));
		assert(track != null);
		LocalService ls = LocalService.getInstance();
		ls.startTrack(track);
	}
	public AutoPromptState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "AutoPromptState";}
	
	public final void onPlaybackEvent(String track_uri, int errCode)
	{
		promptAutoPlay();
	}
	
	public final void setTrack(PlaylistEntry next_track) {
		track = next_track;
	}

	/**
	 * With no recorded modes, the stored track is started directly. With two modes, the pair
	 * selects the mode: offline then online gives online, online then offline gives offline, and
	 * any other pair keeps the online default.
	 */
	public final void startAutoPlay() {
		AutoPlayMode new_mode = AutoPlayMode.AutoOnline;
		AutoPlayMode last_mode[] = LocalService.getInstance().getAutoPlayModes();
		if (last_mode == null) {
			promptAutoPlay();
			return;
		}
		else if (last_mode.length == 2)
		{
			if (last_mode[0] == AutoPlayMode.AutoOffline &&
					last_mode[1] == AutoPlayMode.AutoOnline)
				new_mode = AutoPlayMode.AutoOnline;
			else if (last_mode[0] == AutoPlayMode.AutoOnline &&
					last_mode[1] == AutoPlayMode.AutoOffline)
				new_mode = AutoPlayMode.AutoOffline;
			LocalService ls = LocalService.getInstance();
			new StartingState(context);
			new IdleState(context);
			ls.startAutoPlay(new_mode);
		}
		else
		{
			assert(false);
		}
	}
	@Override
	public final void onSkipTrack() {
		promptAutoPlay();
	}	
}
