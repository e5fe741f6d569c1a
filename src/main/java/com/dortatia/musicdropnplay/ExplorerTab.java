/*
 * Sets the contract for each main-window tab. A tab supplies its view, fills and handles its menu,
 * reacts to being shown, paused and closed, and handles Back through canGoBack and goBack.
 */
package com.dortatia.musicdropnplay;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/** A screen of the main window; the activity routes its menu, Back and pause to the tab shown. */
public abstract class ExplorerTab {
    public abstract View getRootView();
    public abstract boolean createContextMenu(Menu menu, MenuInflater inflater);
    public abstract boolean onMenuItemSelected(MenuItem item);
    public abstract void onPause();
    public abstract boolean canGoBack();
    public abstract void goBack();
    public abstract void onShow();
    public abstract void onClose();
}
