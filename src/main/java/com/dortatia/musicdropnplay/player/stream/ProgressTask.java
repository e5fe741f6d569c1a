package com.dortatia.musicdropnplay.player.stream;

final class ProgressTask implements Runnable {
	private RetryRunnable holder;
	private int delay;
	private int code;

	ProgressTask(RetryRunnable owner, int response, int seconds) {
		holder = owner;
		code = response;
		delay = seconds;
	}

	@Override
	public final void run() {
		// Write results reach only the current socket's state, with null data unless code is
		// positive. Any other socket is closed.
		if (holder.owner.socket == holder.socket) {
			holder.owner.getState().onWriteWithRetry(code, code > 0 ? holder.data : null, delay);
		} else {
			StreamSession.closeAll(holder.socket, holder.inputStream, holder.outputStream, holder.connection, holder.fileInput);
		}
	}
}
