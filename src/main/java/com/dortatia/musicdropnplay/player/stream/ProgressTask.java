package com.dortatia.musicdropnplay.player.stream;

final class ProgressTask implements Runnable {
	private WriteHolder holder;
	private int delay;
	private int code;

	ProgressTask(WriteHolder owner, int response, int seconds) {
		holder = owner;
		code = response;
		delay = seconds;
	}

	@Override
	public final void run() {
		// Write results reach only the current socket's state, with null data unless code is
		// positive. Any other socket starts a stream.
		if (holder.session.socket == holder.socket) {
			holder.session.getState().onWriteWithRetry(code, code > 0 ? holder.bytes : null, delay);
		} else {
			StreamSession.startStream(holder.socket, holder.input, holder.output, holder.url, holder.key);
		}
	}
}
