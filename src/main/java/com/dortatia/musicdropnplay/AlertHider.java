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
        // Each alert is built anew, so it is dismissed, not kept hidden.
        this.owner.owner.dialogs.dismiss(this.dialog);
    }
}
