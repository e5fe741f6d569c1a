package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ConnectionTask implements Runnable {
	private LookupRunnable holder;
	private URLConnection urlConnection;

	ConnectionTask(LookupRunnable owner, URLConnection connection) {
		holder = owner;
		urlConnection = connection;
	}
	
	@Override
	public final void run() {
		// If the session's state is still the one captured, the connection goes to it; otherwise
		// the stale connection is closed.
		if (holder.session.getState() == holder.state) {
			holder.session.getState().onConnected(urlConnection);
		} else {
			holder.session.closeConnection(urlConnection);
		}
	}
}
