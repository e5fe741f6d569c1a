/*
 * Base for the playlist player's states. Each state holds the player that owns it and overrides
 * only the events it reacts to, so any event left alone is silently ignored. Every hook here does
 * nothing, and the two play requests return false to report that the request was not taken.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.playlist.PlaylistEntry;

import java.util.List;

public abstract class PlayerState {	
	/**
	 * Player whose setState the subclasses call to move to their next state.
	 */
	PlaylistPlayer context = null;
	public PlayerState(PlaylistPlayer proxy)
	{
		context = proxy;
	}
	abstract String getStateName();
	/**
	 * Builds the text from the subclass's name, e.g. "PlayList Player State [IdleState]".
	 */
	public final String toString()
	{
		return "PlayList Player State [" + getStateName() + "]";
	}
	
	public void startAutoPlay() {}

	public void onPlaybackEvent(String track_uri, int err_code) {}

	public void onTrackStarted() {}

	public void onPrevious() {}
	
	public void onPlay() {}

	public void onReplay() {}

	public void onPlaylistLoaded(List<PlaylistEntry> playlist, DownloadCallback l) {}

	public void onDownloadTrack(String track_uri, Track rtr) {}

	public void onTrackUpdate(Track rtr) {}

	public boolean onPlayTrack(PlaylistEntry next_track) {return false;}

	public boolean onPlayList(List<PlaylistEntry> playlist, PlaylistCallback l) {return false;}

	public void onTrackPrepared(String track_uri, int duration, boolean duration_updated) {}

	public void onNext() {}

	public void onFetchDone() {}

	public void onStop() {}

	public void onSkipTrack() {}

	public void onFetchCancelled() {}

	public void onDownloadRequested(String track_uri) {}

	public void onDownloadProgress(String track_uri, int progress) {}

	public void onDownloadFinished() {}

	public void onDownloadCancelled() {}

	public void onShuffleChanged(boolean shuffle) {}

	public void onResume() {}

	public void onDownloadError(String track_uri, int err_code) {}

}
