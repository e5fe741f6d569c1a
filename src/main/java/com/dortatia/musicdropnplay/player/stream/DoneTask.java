package com.dortatia.musicdropnplay.player.stream;

final class DoneTask implements Runnable {
	private DataRunnable holder;
	
	DoneTask(DataRunnable owner) {
		holder = owner;
	}
		
	@Override
	public final void run() {
		// Only the socket the session still owns is released. Any other socket is closed with
		// what was captured.
		if (holder.session.socket == holder.socket) {
			holder.session.getState().onRelease();
		} else {
			StreamSession.closeAll(holder.socket, holder.input, holder.output, holder.connection, holder.fileInput);
		}
	}
}
