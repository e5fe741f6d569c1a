/*
 * Handles requests while playback is paused. Play and replay move to the playing state and resume
 * through the service. Loading or playing a new list resets playback first, then enters
 * downloading or fetching. Shuffle changes and resume reset playback and return to idle.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

import java.util.List;

public final class PausedState extends PlayerState
{
	PausedState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "PausedState";}

	/**
	 * Only the unavailable code leaves the paused state; every other code is ignored here.
	 */
	public final void onPlaybackEvent(String track_uri, int err_code) 
	{ 
		if (err_code == PlayerController.UNAVAILABLE) {
			context.setState(new IdleState(context));
			LocalService.getInstance().notifyPlaybackEvent(track_uri, err_code);
		}
	}

	public final void onPlaylistLoaded(List<PlaylistEntry> playlist, DownloadCallback l)
	{
		context.setState(new DownloadingState(context, l));
		// Loading a playlist resets without shuffle, while playing a list below resets with
		// shuffle on.
		LocalService.getInstance().resetPlayback(false);
		LocalService.getInstance().downloadPlaylist(playlist);
	}

	public final void onShuffleChanged(boolean shuffle)
	{
		context.setState(new IdleState(context));	
		LocalService.getInstance().resetPlayback(shuffle);
	}

	/**
	 * Same selection flow as in the idle and playing states: on success the track is handed to a
	 * new auto-prompt state, which becomes current before auto-play starts.
	 */
	public final boolean onPlayTrack(PlaylistEntry next_track) 
	{
		boolean selected = LocalService.getInstance().selectTrack(next_track);
		if (selected) {
			AutoPromptState aps = new AutoPromptState(context);
			aps.setTrack(next_track);
			context.setState(aps); 
			aps.startAutoPlay();
		}
		return selected;
	}
	
	public final boolean onPlayList(List<PlaylistEntry> playlist, PlaylistCallback l) 
	{
		context.setState(new FetchingState(context, l));
		LocalService.getInstance().resetPlayback(true);
		LocalService.getInstance().fetchPlaylist(playlist);
		return true;
	}
	
	public final void onPlay()
	{
		PlayingState next_state = new PlayingState(context);
		context.setState(next_state);
		LocalService s = LocalService.getInstance();
		s.resumePlayback();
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
	
	public final void onResume()
	{
		context.setState(new IdleState(context));
		LocalService s = LocalService.getInstance();
		s.resetPlayback(true);
	}

	/**
	 * Passes null as the first argument, whereas PlayingState.onPrevious passes a new
	 * StartingState there.
	 */
	public final void onPrevious()
	{
		LocalService s = LocalService.getInstance();
		s.playPrevious(null, new IdleState(context));
	}
	
	public final void onReplay()
	{
		PlayingState next_state = new PlayingState(context);
		context.setState(next_state);
		LocalService s = LocalService.getInstance();
		s.resumeReplay();
	}
}
