package com.dortatia.musicdropnplay;

import android.content.DialogInterface;

import com.dortatia.musicdropnplay.util.MediaUtils;

/**
 * Dialog button handler that asks MediaUtils to update the service with false and the host's
 * context, whichever button was pressed.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private MainHost controller;

    ConfirmClickListener(MainHost controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MediaUtils.updateService(false, this.controller.getContext());
    }
}
