/*
 * Implemented by ServiceBindTask, which registers the controller when onReady is called.
 */
package com.dortatia.musicdropnplay.callback;

/** Called once the service is ready. */
public interface ReadyCallback {
    void onReady();
}
