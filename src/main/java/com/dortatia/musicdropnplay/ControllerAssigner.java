/*
 * Sets the service's controller field to the given Controller when run, so the assignment can be
 * queued and happens on the thread that runs it.
 */
package com.dortatia.musicdropnplay;

import com.dortatia.musicdropnplay.player.Controller;

final class ControllerAssigner implements Runnable {
    private LocalService service;
    private Controller controller;

    ControllerAssigner(LocalService service, Controller controller) {
        this.service = service;
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.service.controller = this.controller;
    }
}
