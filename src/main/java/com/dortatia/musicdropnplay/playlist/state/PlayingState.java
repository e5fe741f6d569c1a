/*
 * Handles requests while a track plays. Play and replay pause through the service and move to the
 * paused state. A playback event either drops to idle when the track is unavailable or moves on to
 * the next track. List, shuffle and resume requests reset playback as in the paused state. Next,
 * previous, stop and skip are passed to the service with fresh states.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

import java.util.List;

public final class PlayingState extends PlayerState
{
	PlayingState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "PlayingState";}
	
	/**
	 * The unavailable code ends playback and notifies the service; any other code asks the service
	 * to play the next track, passing new auto-prompt and idle states.
	 */
	public final void onPlaybackEvent(String track_uri, int err_code) 
	{ 
		if(err_code == PlayerController.UNAVAILABLE) {
			context.setState(new IdleState(context));
			LocalService.getInstance().notifyPlaybackEvent(track_uri, err_code);
		}
		else
		{		
			LocalService.getInstance().playNext(new AutoPromptState(context), new IdleState(context));
		}
	}
	
	public final void onPlaylistLoaded(List<PlaylistEntry> playlist, DownloadCallback l)
	{
		context.setState(new DownloadingState(context, l));
		LocalService.getInstance().resetPlayback(false);
		LocalService.getInstance().downloadPlaylist(playlist);
	}

	public final void onShuffleChanged(boolean shuffle)
	{
		context.setState(new IdleState(context));	
		LocalService.getInstance().resetPlayback(shuffle);
	}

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
	
	/**
	 * Play acts as a toggle here: calling it while playing pauses, the mirror of
	 * PausedState.onPlay, which resumes.
	 */
	public final void onPlay()
	{
		PausedState next_state = new PausedState(context);
		context.setState(next_state);
		LocalService s = LocalService.getInstance();
		s.pausePlayback();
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

	public final void onPrevious()
	{
		LocalService s = LocalService.getInstance();
		s.playPrevious(new StartingState(context), new IdleState(context));
	}

	public final void onReplay()
	{
		PausedState next_state = new PausedState(context);
		context.setState(next_state);
		LocalService s = LocalService.getInstance();
		s.pauseReplay();
	}
	
	/**
	 * Reached through PlaylistPlayer.onNext, which calls onSkipTrack only in the playing or
	 * auto-prompt state.
	 */
	public final void onSkipTrack() 
	{
		LocalService s = LocalService.getInstance();
		s.skipTrack(new AutoPromptState(context), new IdleState(context));
	}
}
