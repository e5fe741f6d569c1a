/*
 * Records the prompt path with 1 in the service's track store; the path is null when no prompt
 * file path was built.
 */
package com.dortatia.musicdropnplay;

final class ErrorNotifier implements Runnable {
    private PromptPlayer owner;
    private String path;

    ErrorNotifier(PromptPlayer owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        this.owner.service.tracks.record(this.path, 1);
    }
}
