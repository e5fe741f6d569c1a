/*
 * Marks the end of a spoken prompt, using its listener's shared flag so that the release and the
 * report happen at most once.
 */
package com.dortatia.musicdropnplay;

final class CompletionTask implements Runnable {
    /**
     * Shares the flags array, the release callback, the owner and the path with its
     * CompletionListener. Whichever task runs first clears the flag for all of them.
     */
    private CompletionListener listener;

    CompletionTask(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Only the first end counts: the play flag disarms the play guard, then the player is
        // released and the prompt's end is recorded.
        if (((Boolean) this.listener.flags[0]).booleanValue()) {
            this.listener.flags[0] = Boolean.FALSE;
            this.listener.callback.run();
            this.listener.owner.service.tracks.record(this.listener.path, 1);
        }
    }
}
