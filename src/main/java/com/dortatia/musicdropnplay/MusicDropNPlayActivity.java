/*
 * Starts the app. onCreate builds the MainHost, shows the playlist tab, starts the service and
 * hands itself to a RunnableHolder; its run() then connects, requests the playlist and binds the
 * host as the playback client. The menu, Back and pause are forwarded to whichever tab MainHost
 * has as current.
 */
package com.dortatia.musicdropnplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dortatia.musicdropnplay.util.ServiceStarter;

/**
 * The launcher: starts the service, builds the controller and routes the menu, Back and pause to
 * the tab shown.
 */
public final class MusicDropNPlayActivity extends Activity implements Runnable {
    MainHost host;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = new MainHost(this);
        host.showTab(host.playlistTab);
        // Licences are checked against the Google account; without one every check is refused.
        if (!MediaUtils.hasGoogleAccount(this)) {
            host.playlistTab.showStatus(getString(R.string.msg_no_google_account));
        }
        ServiceStarter.start(this);
        // The service may come up after this activity, so run() waits for it.
        RunnableHolder holder = new RunnableHolder();
        holder.runnable = this;
        holder.start();
    }

    /** Once the service exists: connect to Dropbox, load the playlist and bind as its client. */
    @Override
    public final void run() {
        // Requires the service to exist already, because the instance returned is used directly.
        LocalService service = LocalService.getInstance();
        service.connect(new ConnectingListener(host));
        service.requestPlaylist(new PlaylistLoadedListener(host, this));
        new ServiceListenerBinder(host, this).run();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because the menu object is reused; without this, the previous
        // tab's items would stay next to the new ones.
        menu.clear();
        return host.current.createContextMenu(menu, getMenuInflater());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // A tab that does not handle the item returns false, and the activity's default handling
        // runs.
        return host.current.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // The playlist tab never goes back, so Back on it leaves the activity through the default
        // handling.
        if (host.current.canGoBack()) {
            host.current.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        host.current.onPause();
    }

    @Override
    protected final void onDestroy() {
        host.onDestroy();
        super.onDestroy();
    }
}
