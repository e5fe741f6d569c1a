/*
 * Posted with a delay. The identity comparison means a state replaced in the meantime never gets
 * onFinish, even by a state of the same class.
 */
package com.dortatia.musicdropnplay.player.stream;

/**
 * Tells a state that its delay is over, if it is still the session's state.
 */
final class DelayedStateRunnable implements Runnable {
	private final StreamSession owner;
	private final StreamState state;

	DelayedStateRunnable(StreamSession session, StreamState delayed) {
		owner = session;
		state = delayed;
	}

	@Override
	public final void run() {
		if (owner.getState() == state) {
			state.onFinish();
		}
	}
}
