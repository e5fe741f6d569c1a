/*
 * Shows the main window's AlertDialogs in three ways: plain, timed or with confirm buttons. It
 * also dismisses a dialog even when its window may already be gone.
 */
package com.dortatia.musicdropnplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/** Shows the main window's dialogs and dismisses them. */
final class DialogController {
    final MainHost host;

    DialogController(MainHost host) {
        this.host = host;
    }

    /** Shows a plain dialog. */
    final void show(AlertDialog dialog) {
        dialog.show();
    }

    /** Shows an alert that hides itself after 2000 ms. */
    final void showAlert(AlertDialog dialog) {
        dialog.show();
        // The hide is posted on MainHost's handler instead of waiting, so the UI thread stays free
        // during the 2000 ms.
        MainHost.getHandler().postDelayed(new DialogHider(this, dialog), 2000L);
    }

    /** Shows a confirmation whose OK button passes the answer to the service. */
    final void showConfirm(AlertDialog dialog) {
        // Both buttons are set before show so that they appear. The OK listener gets the host
        // rather than the dialog, so it can reach the service.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, host.getContext().getString(android.R.string.ok), new ConfirmClickListener(host));
        // With a null listener, Cancel only closes the dialog, as AlertDialog buttons dismiss by
        // default.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, host.getContext().getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /** Dismisses the dialog if it shows; a window already gone is ignored. */
    final void dismiss(Dialog dialog) {
        // A dialog that was never shown, or is already hidden, is left alone.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already removed.
            }
        }
    }
}
