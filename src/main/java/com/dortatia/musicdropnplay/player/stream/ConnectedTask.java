package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ConnectedTask implements Runnable {
	private ConnectRunnable holder;
	private URLConnection urlConnection;

	ConnectedTask(ConnectRunnable owner, URLConnection connection) {
		holder = owner;
		urlConnection = connection;
	}
	
	@Override
	public final void run() {
		// On the current socket, store the connection and reset the state. Any other socket closes
		// what was captured together with this connection.
		if (holder.socket == holder.owner.socket) {
			holder.owner.urlConnection = urlConnection;
			holder.owner.getState().onReset();
		} else {
			StreamSession.closeAll(holder.socket, holder.inputStream, holder.outputStream, urlConnection, holder.fileInput);
		}
	}
}
