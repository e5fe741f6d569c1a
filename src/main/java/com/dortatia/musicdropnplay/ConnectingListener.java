/*
 * Shows a connecting-to-database progress dialog through the host when a connection starts, and
 * has the host dismiss its current dialog once connected.
 */
package com.dortatia.musicdropnplay;

import android.app.ProgressDialog;

final class ConnectingListener implements ConnectionListener {
    private MainHost controller;

    ConnectingListener(MainHost controller) {
        this.controller = controller;
    }

    @Override
    public final void onStarted() {
        ProgressDialog progressDialog = new ProgressDialog(this.controller.activity);
        progressDialog.setMessage(this.controller.activity.getResources().getString(R.string.msg_connecting_db));
        // The host holds the dialog, so onConnected can close it through dismissDialog and this
        // class keeps no reference.
        this.controller.showDialog(progressDialog);
    }

    @Override
    public final void onConnected() {
        this.controller.dismissDialog();
    }
}
