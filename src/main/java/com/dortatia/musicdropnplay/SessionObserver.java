package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.callback.FetchListener;

import java.util.List;

/**
 * Each callback only queues work through runAsync; the index and list are captured when the
 * callback fires.
 */
final class SessionObserver implements FetchListener {
    final Session session;

    SessionObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onRefresh() {
        LocalService.runAsync(new ClearTask(this), null);
    }

    @Override
    public final void onIndexChanged(int index) {
        LocalService.runAsync(new ProgressUpdateTask(this, index), null);
    }

    @Override
    public final void onListLoaded(List list) {
        LocalService.runAsync(new ListUpdateTask(this, list), null);
    }
}
