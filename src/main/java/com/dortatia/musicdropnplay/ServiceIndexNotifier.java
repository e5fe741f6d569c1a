/*
 * Reads the store's index on the thread running this task, then queues a PositionNotifyTask that
 * carries that value and this notifier's listener.
 */
package com.dortatia.musicdropnplay;

final class ServiceIndexNotifier implements Runnable {
    private LocalService service;
    final PositionListener listener;

    ServiceIndexNotifier(LocalService service, PositionListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        LocalService.runAsync(new PositionNotifyTask(this, this.service.store.getIndex()), null);
    }
}
