/*
 * Forwards each download notification to the local service along with the callback given when the
 * state was created, and returns the player to idle when the download finishes or is cancelled.
 */
package com.dortatia.musicdropnplay.playlist.state;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.api.DownloadCallback;
import com.dortatia.musicdropnplay.api.Track;

public final class DownloadingState extends PlayerState
{
	/**
	 * Callback passed along with every forwarded download call; it is set once by the constructor.
	 */
	private DownloadCallback listener = null;
	DownloadingState(PlaylistPlayer proxy, DownloadCallback l) {
		super(proxy);
		listener = l;
	}
	final String getStateName() {return "DownloadingState";}
	
	public final void onDownloadRequested(String track_uri)
	{
		LocalService.getInstance().requestDownload(track_uri, listener);
	}

	public final void onDownloadTrack(String track_uri, Track rtr)
	{
		LocalService.getInstance().downloadTrack(track_uri, rtr, listener);
	}
	
	public final void onDownloadProgress(String track_uri, int progress)
	{
		LocalService.getInstance().updateDownloadProgress(track_uri, progress, listener);
	}
	
	public final void onDownloadError(String track_uri, int error_code)
	{
		LocalService.getInstance().reportDownloadError(track_uri, error_code, listener);
	}
	
	/**
	 * Finishing switches to idle before telling the service; cancelling below does the same but
	 * also hands the service the callback.
	 */
	public final void onDownloadFinished()
	{
		context.setState(new IdleState(context));
		LocalService.getInstance().finishDownload();
	}

	public final void onDownloadCancelled() 
	{
		context.setState(new IdleState(context));
		LocalService.getInstance().cancelDownload(listener);
	}
}
