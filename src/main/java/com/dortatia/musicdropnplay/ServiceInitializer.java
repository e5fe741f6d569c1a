package com.dortatia.musicdropnplay;

import android.os.Handler;

import com.dortatia.musicdropnplay.util.ImageDataCache;

final class ServiceInitializer implements Runnable {
    final LocalService service;
    final Handler creatorHandler;

    ServiceInitializer(LocalService service, Handler creatorHandler) {
        this.service = service;
        this.creatorHandler = creatorHandler;
    }

    @Override
    public final void run() {
        // The Handler is created first because the start-player task is posted to it; it binds to
        // this thread's Looper.
        this.service.handler = new Handler();
        this.service.queue = this.service.store.getQueue();
        this.service.imageCache = new ImageDataCache(this.service.store.getWorkerHandler(), this.service.context);
        this.service.handler.post(new StartPlayerTask(this));
    }
}
