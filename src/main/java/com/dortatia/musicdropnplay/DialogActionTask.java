/*
 * Builds a new AlertDialog from the host context and hands it to one of the DialogController's
 * three show methods, chosen by the action code.
 */
package com.dortatia.musicdropnplay;

import android.app.AlertDialog;

final class DialogActionTask implements Runnable {
    private DialogController owner;
    private int action;

    DialogActionTask(DialogController owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        AlertDialog dialog = new AlertDialog.Builder(this.owner.host.getContext()).create();
        // 0 calls show, 1 showAlert, 2 showConfirm; e.g. action 2 goes to showConfirm, while any
        // other value leaves the built dialog unshown.
        switch (this.action) {
            case 0:
                this.owner.show(dialog);
                break;
            case 1:
                this.owner.showAlert(dialog);
                break;
            case 2:
                this.owner.showConfirm(dialog);
                break;
            default:
                break;
        }
    }
}
