package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.player.BrowseListener;

import java.util.List;

/**
 * Each callback only queues work through runAsync; the status and list are captured when the
 * callback fires.
 */
final class SessionObserver implements BrowseListener {
    final Session session;

    SessionObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onFinish() {
        LocalService.runAsync(new ScanFinishTask(this), null);
    }

    @Override
    public final void onError(int status) {
        LocalService.runAsync(new ScanErrorTask(this, status), null);
    }

    @Override
    public final void onEntries(List list) {
        LocalService.runAsync(new ListUpdateTask(this, list), null);
    }
}
