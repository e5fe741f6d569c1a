/*
 * Calls onStart on the manager's listener only if it is still the listener the owning release
 * holder captured.
 */
package com.dortatia.musicdropnplay.cache;

final class ReleaseTask implements Runnable {
	private ReleaseHolder holder;

	ReleaseTask(ReleaseHolder owner) {
		holder = owner;
	}

	@Override
	public final void run() {
		if (holder.manager.getListener() == holder.listener) {
			holder.manager.getListener().onStart();
		}
	}
}
