/*
 * Timeout check that PromptPlayer posts 5000 ms after setup: while the shared flag is still true,
 * it runs the release callback and records the path with 1.
 */
package com.dortatia.musicdropnplay;

final class DelayedPlaybackGuard implements Runnable {
    private PromptPlayer owner;
    private Object[] flags;
    private Runnable callback;
    private String path;

    DelayedPlaybackGuard(PromptPlayer owner, Object[] flags, Runnable runnable, String path) {
        this.owner = owner;
        this.flags = flags;
        this.callback = runnable;
        this.path = path;
    }

    @Override
    public final void run() {
        // flags[0] must hold a Boolean; the array is shared with a PreparedListener, so its value
        // can change before this runs.
        if (((Boolean) this.flags[0]).booleanValue()) {
            this.callback.run();
            this.owner.service.tracks.record(this.path, 1);
        }
    }
}
