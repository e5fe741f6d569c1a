/*
 * Clears each wiped key on the player with setEntry(key, null), reaching the player through the
 * ScanTask, its ManagerHolder and the manager.
 */
package com.dortatia.musicdropnplay.cache;

import java.util.ArrayList;

/**
 * Tells the player that each wiped key is no longer cached.
 */
final class ScanResultTask implements Runnable {
	private ScanTask task;
	private ArrayList keys;

	ScanResultTask(ScanTask scan, ArrayList wiped) {
		task = scan;
		keys = wiped;
	}

	@Override
	public final void run() {
		for (Object key : keys) {
			task.owner.manager.player.setEntry((String) key, null);
		}
	}
}
