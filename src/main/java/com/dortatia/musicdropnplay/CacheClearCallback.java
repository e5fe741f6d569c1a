package com.dortatia.musicdropnplay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.dortatia.musicdropnplay.util.ResultCallback;

final class CacheClearCallback implements ResultCallback {
    final MainHost owner;
    private ProgressDialog progressDialog;

    CacheClearCallback(MainHost owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onChecked(boolean failed) {
        this.progressDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(this.owner.activity).create();
        // true shows the clear-cache error text; false shows the art-cache-cleared text.
        if (failed) {
            dialog.setMessage(this.owner.activity.getResources().getString(R.string.msg_clear_cache_error));
        } else {
            dialog.setMessage(this.owner.activity.getResources().getString(R.string.msg_art_cache_cleared));
        }
        dialog.show();
        // The message view exists only after show(), so this lookup must stay after it.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        // The alert closes itself after 2000 ms on the Looper of the thread running this callback.
        new Handler().postDelayed(new AlertHider(this, dialog), 2000);
    }
}
