package com.dortatia.musicdropnplay.fileexplorer;

import android.view.View;

/** The Listener to respond for menu icon click in the explorer tab */
final class MenuClickListener implements View.OnClickListener {
    
    private FileExplorer explorer;
    
    MenuClickListener(FileExplorer explorer) { this.explorer = explorer; }
    /**
     * Opens the host activity's options menu rather than a menu of its own.
     */
    @Override
    public final void onClick(View src) { this.explorer.host.getActivity().openOptionsMenu(); }
}
