/*
 * Dismisses a dialog through the host's dialog manager, first clearing the host's current-dialog
 * slot if it still points at this dialog.
 */
package com.dortatia.musicdropnplay;

import android.app.Dialog;

final class DialogDismisser implements Runnable {
    private MainHost controller;
    private Dialog dialog;

    DialogDismisser(MainHost controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Identity check, so a newer dialog that has since become current is not cleared.
        if (this.controller.currentDialog == this.dialog) {
            this.controller.clearCurrentDialog();
        }
        this.controller.dialogs.dismiss(this.dialog);
    }
}
