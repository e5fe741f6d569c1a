package com.dortatia.musicdropnplay;

import android.app.AlertDialog;

final class AlertHider implements Runnable {
    private CacheClearCallback owner;
    private AlertDialog dialog;

    AlertHider(CacheClearCallback owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        // hide() leaves the dialog object in place rather than dismissing it.
        this.dialog.hide();
    }
}
