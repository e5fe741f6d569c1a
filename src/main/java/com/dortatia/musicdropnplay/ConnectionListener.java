/*
 * Its two calls reach the UI thread through ConnectTask and ConnectDoneTask.
 */
package com.dortatia.musicdropnplay;

/** Hears a Dropbox connect attempt start and end. */
interface ConnectionListener {
    void onStarted();
    void onConnected();
}
