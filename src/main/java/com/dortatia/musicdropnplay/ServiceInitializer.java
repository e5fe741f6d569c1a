package com.dortatia.musicdropnplay;

import android.os.Handler;

import com.dortatia.musicdropnplay.util.ImageDataCache;

final class ServiceInitializer implements Runnable {
    final LocalService service;
    final Handler handler;

    ServiceInitializer(LocalService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The Handler is created first because the show-player task is posted to it; it binds to
        // this thread's Looper.
        this.service.handler = new Handler();
        this.service.queue = this.service.store.getQueue();
        this.service.imageCache = new ImageDataCache(this.service.store.getCache(), this.service.context);
        this.service.handler.post(new StartPlayerTask(this));
    }
}
