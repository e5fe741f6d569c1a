package com.dortatia.musicdropnplay.player.stream;

final class FinishTask implements Runnable {
	private WriteRunnable holder;

	FinishTask(WriteRunnable owner) {
		holder = owner;
	}

	@Override
	public final void run() {
		// A stale connection is closed instead of pausing the current state.
		if (holder.session.pendingConnection == holder.connection) {
			holder.session.getState().onPause();
		} else {
			holder.session.closeConnection(holder.connection);
		}
	}
}
