/*
 * Carries a service index, fixed when the task was built, to the UI thread, where run gives it to
 * the listener held by the ServiceIndexNotifier.
 */
package com.dortatia.musicdropnplay;

/** On the UI thread: tells the listener the service's current index. */
final class PositionNotifyTask implements Runnable {
    private ServiceIndexNotifier notifier;
    private int index;

    PositionNotifyTask(ServiceIndexNotifier notifier, int index) {
        this.notifier = notifier;
        this.index = index;
    }

    @Override
    public final void run() {
        this.notifier.listener.onPositionChanged(this.index);
    }
}
