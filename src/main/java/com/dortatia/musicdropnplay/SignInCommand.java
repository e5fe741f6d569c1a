/*
 * Reads the token and secret from the Settings preferences file and hands them to the cache
 * manager's requestRedirect. The outcome comes back later through setStatus, which turns it into a
 * boolean for the service.
 */
package com.dortatia.musicdropnplay;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortatia.musicdropnplay.player.PendingCommand;
import com.dortatia.musicdropnplay.settings.Settings;

/**
 * The Dropbox sign-in the cache runs once it is signed out: start() signs in with the stored token
 * pair, and setStatus gives the outcome, which ends the connect.
 */
final class SignInCommand implements PendingCommand {
    private LocalService service;

    SignInCommand(LocalService service) {
        this.service = service;
    }

    @Override
    public final void start() {
        SharedPreferences prefs = this.service.getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE);
        // A missing token or secret is passed on as null.
        this.service.cacheManager.requestRedirect(prefs.getString(Settings.KEY_TOKEN, null), prefs.getString(Settings.KEY_SECRET, null));
    }

    /** 0: signed in; 1: not. */
    @Override
    public final void setStatus(int status) {
        // Any status other than 0 counts as not signed in, e.g. 2 gives onSignedIn(false).
        this.service.onSignedIn(status == 0);
    }
}
