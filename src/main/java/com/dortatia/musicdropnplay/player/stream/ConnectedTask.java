package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ConnectedTask implements Runnable {
	private StreamHolder holder;
	private URLConnection urlConnection;

	ConnectedTask(StreamHolder owner, URLConnection connection) {
		holder = owner;
		urlConnection = connection;
	}
	
	@Override
	public final void run() {
		// On the current socket, store the connection and reset the state. Any other socket starts
		// a fresh stream from this connection instead of a url.
		if (holder.socket == holder.session.socket) {
			holder.session.urlConnection = urlConnection;
			holder.session.getState().onReset();
		} else {
			StreamSession.startStream(holder.socket, holder.input, holder.output, urlConnection, holder.key);
		}
	}
}
