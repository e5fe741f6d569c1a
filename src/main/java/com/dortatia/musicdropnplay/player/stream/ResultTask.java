package com.dortatia.musicdropnplay.player.stream;

final class ResultTask implements Runnable {
	private OpenRequest holder;

	ResultTask(OpenRequest owner) {
		holder = owner;
	}

	@Override
	public final void run() {
		// The skip applies only to the session's current socket. Any other socket is closed with
		// what was captured.
		if (holder.session.socket == holder.socket) {
			holder.session.getState().onSkip(holder.skip);
		} else {
			StreamSession.closeAll(holder.socket, holder.input, holder.output, holder.url, holder.key);
		}
	}
}
