/*
 * Persists the service's single playlist in a private SharedPreferences file. The constructor
 * rebuilds the in-memory PlaylistResult from the saved path list and the per-path records, update
 * rewrites one record, and save rewrites everything. getResult hands out the live object, so
 * changes made through it reach the preferences only through update or save.
 */
package com.dortatia.musicdropnplay;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortatia.musicdropnplay.playlist.PlaylistEntry;
import com.dortatia.musicdropnplay.playlist.PlaylistResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The service's one playlist, kept in the app's preferences so it outlives the service: the paths
 * in order, the current one, and for each path its name, size and tags.
 */
final class PlaylistStore {
    private static final String PREFS = "playlist";
    private static final String KEY_PATHS = "paths";
    private static final String KEY_CURRENT = "current";
    /**
     * Each entry's record is stored under this prefix plus its path, for example
     * "entry:/Music/a.mp3".
     */
    private static final String KEY_ENTRY = "entry:";
    private SharedPreferences prefs;
    private final PlaylistResult result = new PlaylistResult();

    /** Loads the playlist saved last. */
    PlaylistStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The saved current path is read first so the loop can mark the entry whose path equals
        // it; when no path is saved, no entry matches.
        String current = this.prefs.getString(KEY_CURRENT, null);
        try {
            JSONArray paths = new JSONArray(this.prefs.getString(KEY_PATHS, "[]"));
            for (int i = 0; i < paths.length(); i++) {
                PlaylistEntry entry = read(paths.getString(i));
                this.result.getEntries().add(entry);
                if (entry.getPath().equals(current)) {
                    this.result.setCurrentEntry(entry);
                }
            }
        } catch (JSONException e) {
            // an unreadable list starts empty
        }
    }

    /** The saved entry of path; a path with no readable record keeps its file name. */
    private PlaylistEntry read(String path) {
        PlaylistEntry entry;
        try {
            // A path with no record gives a null string, which makes the JSONArray constructor
            // throw, so the entry comes from the fallback below.
            JSONArray record = new JSONArray(this.prefs.getString(KEY_ENTRY + path, null));
            entry = new PlaylistEntry(record.getString(0), path, record.getLong(1));
            // Tags are set only when the artist or the album is present; otherwise the entry stays
            // untagged, and the playlist tab asks for its tags again.
            if (!record.isNull(3) || !record.isNull(4)) {
                entry.setTags(record.getString(2), record.isNull(3) ? null : record.getString(3),
                        record.isNull(4) ? null : record.getString(4));
            }
        } catch (Exception e) {
            // For example, /Music/a.mp3 becomes name a.mp3 with size 0, and a path without a slash
            // keeps the whole path as its name.
            entry = new PlaylistEntry(path.substring(path.lastIndexOf('/') + 1), path, 0);
        }
        return entry;
    }

    private static String record(PlaylistEntry entry) {
        // The record layout, read back by read(), is [name, bytes, title, artist, album].
        return new JSONArray().put(entry.getName()).put(entry.getBytes()).put(entry.getTitle())
                .put(entry.getArtist()).put(entry.getAlbum()).toString();
    }

    /** Keeps one entry's name, size and tags. */
    final void update(PlaylistEntry entry) {
        // Only this record is written; a path not yet in the saved list is listed only by the next
        // save().
        this.prefs.edit().putString(KEY_ENTRY + entry.getPath(), record(entry)).apply();
    }

    /** Keeps the whole playlist: its paths in order, the current one and every entry. */
    final void save() {
        // clear() drops the records of paths no longer in the playlist, and SharedPreferences
        // applies it before the puts of the same editor.
        SharedPreferences.Editor editor = this.prefs.edit().clear();
        JSONArray paths = new JSONArray();
        for (PlaylistEntry entry : this.result.getEntries()) {
            paths.put(entry.getPath());
            editor.putString(KEY_ENTRY + entry.getPath(), record(entry));
        }
        PlaylistEntry current = this.result.getCurrentEntry();
        editor.putString(KEY_PATHS, paths.toString());
        // Putting null removes the key, so a playlist with no current entry loads with none.
        editor.putString(KEY_CURRENT, current == null ? null : current.getPath());
        editor.apply();
    }

    final PlaylistEntry getCurrent() {
        return this.result.getCurrentEntry();
    }

    final void setCurrent(PlaylistEntry entry) {
        this.result.setCurrentEntry(entry);
    }

    final PlaylistResult getResult() {
        return this.result;
    }
}
