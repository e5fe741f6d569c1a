package com.dortatia.musicdropnplay;

/**
 * Reports a single boolean outcome once an operation has finished.
 */
public interface ResultListener {
    void onFinished(boolean result);
}
