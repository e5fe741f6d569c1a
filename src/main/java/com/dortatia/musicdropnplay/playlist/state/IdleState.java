/*
 * Handles requests while nothing is playing. Loading a playlist enters the downloading state, and
 * playing a list enters the fetching state. Playing a single track or replaying the last one goes
 * through an auto-prompt state that decides how to start it. Next and stop are passed to the
 * service along with a fresh auto-prompt state, and previous does nothing here.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

import java.util.List;

public final class IdleState extends PlayerState
{
	IdleState(PlaylistPlayer proxy) {
		super(proxy);
	}
	final String getStateName() {return "IdleState";}
	
	public final void onPlaylistLoaded(List<PlaylistEntry> playlist, DownloadCallback l)
	{
		context.setState(new DownloadingState(context, l));
		LocalService.getInstance().downloadPlaylist(playlist);
	}

	/**
	 * Returns the service's selection result, and the state changes only when the track was
	 * selected, so false leaves the player idle.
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
		LocalService.getInstance().fetchPlaylist(playlist);
		return true;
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

	public final void onPrevious()
	{
	}
	
	public final void onReplay()
	{
		LocalService ls = LocalService.getInstance();
		PlaylistEntry pe = ls.getLastTrack();
		if (pe != null) {
			AutoPromptState aps = new AutoPromptState(context);
			aps.setTrack(pe);
			context.setState(aps); 
			aps.startAutoPlay();
		}
	}
}
