/*
 * Keeps the selected paths in a HashSet copied from SharedPreferences at construction. isSelected
 * and setSelected work only on that copy, and nothing reaches storage until save writes the whole
 * set back. Adding a path twice or removing an absent one leaves the set unchanged.
 */
package com.dortatia.musicdropnplay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The music dnp database: the Dropbox paths of the songs the user selected, kept across starts. */
public final class SelectionDatabase {
    static final String PREFS = "selection";
    static final String KEY_PATHS = "paths";

    private final SharedPreferences prefs;
    private final Set<String> paths;

    SelectionDatabase(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set is copied because the set returned by getStringSet must not be modified in
        // place.
        paths = new HashSet<String>(prefs.getStringSet(KEY_PATHS, new HashSet<String>()));
    }

    /** @return whether the song was selected */
    public final boolean isSelected(String path) {
        return paths.contains(path);
    }

    public final void setSelected(String path, boolean selected) {
        if (selected) {
            paths.add(path);
        } else {
            paths.remove(path);
        }
    }

    /** Writes the selection. */
    public final void save() {
        // A fresh copy is stored, and commit writes synchronously on the calling thread.
        prefs.edit().putStringSet(KEY_PATHS, new HashSet<String>(paths)).commit();
    }
}
