/*
 * Starts LocalService through an explicit intent from any context; an already running service just
 * gets another start command.
 */
package com.dortatia.musicdropnplay.util;

import android.content.Context;
import android.content.Intent;

import com.dortatia.musicdropnplay.LocalService;

/** Starts the playback service; starting it again when it runs does nothing. */
public final class ServiceStarter {

    public static void start(Context context) {
        context.startService(new Intent(context, LocalService.class));
    }
}
