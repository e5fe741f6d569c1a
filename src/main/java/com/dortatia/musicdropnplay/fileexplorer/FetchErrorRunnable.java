/*
 * Reports a failed folder fetch on the main thread, where FetchResultCallback posts it with the
 * status code from the service. It closes the progress dialog, picks a message from the status and
 * the network state, and shows an alert that closes after 2000 ms. The one exception is the
 * restart case, which keeps the dialog up and schedules a service restart.
 */
package com.dortatia.musicdropnplay.fileexplorer;

import android.app.AlertDialog;
import android.os.Handler;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.R;
import com.dortatia.musicdropnplay.util.NetworkUtil;

/** Runnable for failed result from Dropbox */
final class FetchErrorRunnable implements Runnable {
    
    private FetchResultCallback fetchCallback;
    private int status;
    private Handler handler;
    
    FetchErrorRunnable(FetchResultCallback callback, final int status, final Handler handler) {
        this.fetchCallback = callback;
        this.status = status;
        this.handler = handler;
    }
    /** Dismisses the progress dialog and shows a message for the error code */
    @Override
    public final void run() {
        this.fetchCallback.explorer.host.dismissDialog();
        AlertDialog dialog = new AlertDialog.Builder(this.fetchCallback.explorer.host.getContext()).create();
        // Status 1 is shown as a retrieval failure; status 0 is split by connectivity below.
        if (this.status == 1) {
            String msg = this.fetchCallback.explorer.host.getContext().getResources().getString(R.string.msg_failed_retrieving_files);
            
            dialog.setMessage(msg);
        }
        else if (this.status == 0) {
            NetworkUtil network = NetworkUtil.getInstance(this.fetchCallback.explorer.host.getContext());
            if (network.isConnected()) {
                // Connected but failing: when a restart is allowed, the dialog cannot be
                // cancelled, the service restarts 3000 ms later, and the early return skips the
                // timed showDialog at the end.
                if (LocalService.getInstance().restartAllowed) {
                    String msg = this.fetchCallback.explorer.host.getContext().getString(R.string.dropbox_authen_failed_rebooting);
                    dialog.setMessage(msg);
                    dialog.setCancelable(false);
                    this.handler.postDelayed(new RestartServiceRunnable(this), 3000L);
                    this.fetchCallback.explorer.host.showDialog(dialog);
                    return;
                }
                else {
                    String msg = this.fetchCallback.explorer.host.getContext().getString(R.string.dropbox_authen_failed_warning);
                    dialog.setMessage(msg);
                }
            }
            else {
                // Not connected, so status 0 is reported as a plain retrieval failure.
                String msg = this.fetchCallback.explorer.host.getContext().getString(R.string.msg_failed_retrieving_files);
                dialog.setMessage(msg);
            }
        }
        this.fetchCallback.explorer.host.showDialog(dialog, 2000L);
    }
}
