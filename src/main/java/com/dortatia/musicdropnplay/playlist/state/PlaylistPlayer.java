/*
 * Receives playlist, download and playback callbacks and routes each one to the current state
 * object, which may replace itself through setState. It starts idle and returns to idle on reset.
 * Most callbacks reach the state only when it is the kind that handles them, checked against the
 * last instance of that kind passed to setState. Track updates and playback events go to whatever
 * state is current, and several callbacks are ignored.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.PlaybackListener;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.api.Track;

public final class PlaylistPlayer implements PlaylistCallback, DownloadCallback, PlaybackListener
{	
	private PlayerState state = null;
	private StartingState startingState = null;
	private PreparingState preparingState = null;
	private PlayingState playingState = null;
	private FetchingState fetchingState = null;
	private FetchingState lastFetchingState = null;
	private AutoPromptState autoPromptState = null;
	private DownloadingState downloadingState = null;

	public final PlayerState getState() {return state;}
	/**
	 * Remembers ps in the field for its kind before making it current. Each new instance of a kind
	 * replaces the remembered one, so a check such as state == downloadingState holds exactly when
	 * the current state is a downloading state. Idle and paused states are not remembered.
	 */
	public final void setState(PlayerState ps)
	{
		if (ps instanceof StartingState)
			startingState = (StartingState)ps;
		else if (ps instanceof PreparingState)
			preparingState = (PreparingState)ps;
		else if (ps instanceof PlayingState)
			playingState = (PlayingState)ps;
		else if (ps instanceof FetchingState) {
			fetchingState = lastFetchingState = (FetchingState)ps;
		}
		else if (ps instanceof AutoPromptState)
			autoPromptState = (AutoPromptState)ps;
		else if (ps instanceof DownloadingState)
			downloadingState = (DownloadingState)ps;
		state = ps;
	} 
	
	public PlaylistPlayer()
	{
		// Set directly rather than through setState, which makes no difference here since idle
		// states are never remembered.
		state = new IdleState(this);
	}

	@Override
	public final void onReset(String track_uri) {
		setState(new IdleState(this));
	}

	@Override
	public final void onTrackPrepared(String track_uri, int duration,
			boolean duration_updated) {
		if (state == preparingState) {
			state.onTrackPrepared(track_uri, duration, duration_updated);
		}
	}
	@Override
	public final void onStartTrack(String track_uri) {
		if (state == startingState) {
			// The start of a track moves StartingState on to PreparingState.
			state.onTrackStarted();
		}
	}
	@Override
	public final void onPlaybackEvent(String track_uri, int err_code) {
		state.onPlaybackEvent(track_uri, err_code);
	}
	@Override
	public final void onPlaybackProgress(String track_uri, int position) {}
	/**
	 * A next notification becomes a skip only while playing or while a track waits in the
	 * auto-prompt state; in any other state it is dropped.
	 */
	@Override
	public final void onNext(String track_uri) {
		if (state == playingState) {
			state.onSkipTrack();
		} else if (state == autoPromptState) {
			state.onSkipTrack();
		}
	}
	@Override
	public final void onPrevious(String track_uri) {}
	@Override
	public final void onTrackUpdate(Track rtr) {
		state.onTrackUpdate(rtr);
	}
	@Override
	public final void onTrackInfo(Track rtr) {}
	@Override
	public final void onDownloadRequested(String track_uri) {
		if (state == downloadingState) {
			state.onDownloadRequested(track_uri);
		}
	}
	@Override
	public final void onDownloadTrack(String track_uri, Track rtr) {
		if (state == downloadingState) {
			state.onDownloadTrack(track_uri, rtr);
		}
	}
	@Override
	public final void onDownloadProgress(String track_uri, int progress) {
		if (state == downloadingState) {
			state.onDownloadProgress(track_uri, progress);
		}
	}	
	@Override
	public final void onDownloadError(String track_uri, int error_code) {
		if (state == downloadingState) {
			state.onDownloadError(track_uri, error_code);
		}
	}
	@Override
	public final void onBufferingUpdate(String track_uri, int percent) {}
	@Override
	public final void onDownloadCancelled() {
		if (state == downloadingState) {
			state.onDownloadCancelled();
		}
	}
	@Override
	public final void onFetchCancelled() {
		if (state == fetchingState) 
			state.onFetchCancelled();
	}
}
