/*
 * Forwards track updates and playback events to the local service with the callback supplied on
 * entry, and goes back to idle once the fetch is done or cancelled.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.api.PlaylistCallback;
import com.dortatia.musicdropnplay.api.Track;

public final class FetchingState extends PlayerState
{
	private PlaylistCallback listener = null;
	FetchingState(PlaylistPlayer proxy, PlaylistCallback l) {
		super(proxy);
		listener = l;
	}

	final String getStateName() {return "FetchingState";}
	
	public final void onTrackUpdate(Track rtr)
	{
		LocalService.getInstance().updateFetchedTrack(rtr, listener);
	}

	public final void onPlaybackEvent(String track_uri, int err_code)
	{
		LocalService.getInstance().reportFetchEvent(track_uri, err_code, listener);
	}

	/**
	 * Unlike cancellation, the service is told the fetch is finished before the state changes to
	 * idle.
	 */
	public final void onFetchDone()
	{
		LocalService.getInstance().finishFetch();
		context.setState(new IdleState(context));
	}

	public final void onFetchCancelled()
	{
		context.setState(new IdleState(context));
		LocalService.getInstance().cancelFetch(listener);
	}
}
