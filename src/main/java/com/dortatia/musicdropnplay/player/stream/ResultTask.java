package com.dortatia.musicdropnplay.player.stream;

final class ResultTask implements Runnable {
	private DataRunnable holder;

	ResultTask(DataRunnable owner) {
		holder = owner;
	}

	@Override
	public final void run() {
		// The count applies only to the session's current socket. Any other socket is closed with
		// what was captured.
		if (holder.session.socket == holder.socket) {
			holder.session.getState().onWritten(holder.count);
		} else {
			StreamSession.closeAll(holder.socket, holder.input, holder.output, holder.connection, holder.fileInput);
		}
	}
}
