/*
 * Connects through the service singleton in one of three ways. A stopped service just finishes
 * connecting. With a network it queues a ConnectTask, executes the pending command and reports the
 * now-playing title and queue index. Without a network it queues a ConnectDoneTask, marks the
 * connection as failed and finishes connecting.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.player.PendingCommand;
import com.dortatia.musicdropnplay.util.NetworkUtil;

final class ServiceConnector implements Runnable {
    final ConnectionListener listener;
    private PendingCommand command;

    ServiceConnector(ConnectionListener listener, PendingCommand command) {
        this.listener = listener;
        this.command = command;
    }

    @Override
    public final void run() {
        LocalService instance = LocalService.getInstance();
        if (instance.stopped) {
            instance.finishConnect();
        } else if (NetworkUtil.getInstance(instance.context).isConnected()) {
            LocalService.runAsync(new ConnectTask(this), null);
            instance.execute(this.command);
            instance.notifyPlayback(instance.nowPlaying.getEntry().getTitle(), instance.nowPlaying.getQueue().getIndex());
        } else {
            LocalService.runAsync(new ConnectDoneTask(this), null);
            instance.connectFailed = true;
            instance.finishConnect();
        }
    }
}
