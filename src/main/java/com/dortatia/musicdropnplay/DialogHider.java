/*
 * Hides the given AlertDialog when run without dismissing it, so the dialog object can be shown
 * again.
 */
package com.dortatia.musicdropnplay;

import android.app.AlertDialog;

final class DialogHider implements Runnable {
    private DialogController owner;
    private AlertDialog dialog;

    DialogHider(DialogController owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        this.dialog.hide();
    }
}
