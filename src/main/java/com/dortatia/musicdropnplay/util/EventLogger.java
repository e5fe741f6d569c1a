/*
 * Writes one info-level line per event to the Android log under a fixed tag, prefixed with the
 * caller's package name.
 */
package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.util.Log;

/** Writes the app's events to the system log, tagged with the app's package. */
public final class EventLogger {
    private static final String TAG = "MusicDropNPlay";

    public static void log(Context context, String event, String detail) {
        Log.i(TAG, context.getPackageName() + ": " + event + " " + detail);
    }
}
