/*
 * Receives a new int position whenever one is reported.
 */
package com.dortatia.musicdropnplay;

public interface PositionListener {
    void onPositionChanged(int position);
}
