/*
 * Passes an authentication result to the cache manager's listener, but only while that listener is
 * still the one the owning redirect task captured.
 */
package com.dortatia.musicdropnplay.cache;

final class BooleanTask implements Runnable {
	private RedirectTask holder;
	private boolean ready;

	BooleanTask(RedirectTask owner, boolean authenticated) {
		holder = owner;
		ready = authenticated;
	}

	@Override
	public final void run() {
		if (holder.manager.getListener() == holder.listener) {
			holder.manager.getListener().onReady(ready);
		}
	}
}
