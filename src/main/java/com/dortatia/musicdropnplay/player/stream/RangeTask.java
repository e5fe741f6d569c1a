package com.dortatia.musicdropnplay.player.stream;

final class RangeTask implements Runnable {
	private WriteRunnable holder;
	private int delay;
	private int code;
	
	RangeTask(WriteRunnable owner, int response, int seconds) {
		holder = owner;
		code = response;
		delay = seconds;
	}
	
	@Override
	public final void run() {
		// Data goes only to the connection still pending; a stale one is closed. A
		// non-positive code passes null data.
		if (holder.session.pendingConnection == holder.connection) {
			holder.session.getState().onDataWithRetry(code, code > 0 ? holder.bytes : null, delay);
		} else {
			holder.session.closeConnection(holder.connection);
		}
	}
}
