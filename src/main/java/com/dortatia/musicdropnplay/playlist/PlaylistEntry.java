/*
 * A song in the local playlist: fixed name, path and size, plus mutable selection, playing state,
 * position and tags. Identity is the path alone, so two entries for the same path are equal and
 * hash alike whatever their tags or flags. addToPlaylist relies on that equality to keep a
 * playlist free of repeated paths.
 */
package com.dortatia.musicdropnplay.playlist;

/** A song of the local playlists: its Dropbox path, size and tags. Equal entries share a path. */
public final class PlaylistEntry {
    private final String name;
    private final String path;
    private final long bytes;
    /**
     * A new entry starts selected and must be unselected explicitly.
     */
    private boolean selected = true;
    private boolean playing;
    /**
     * Kept only as given to setPosition; nothing in this class reads or derives it.
     */
    private int position;
    private String title;
    private String artist;
    private String album;

    public PlaylistEntry(String name, String path, long bytes) {
        this.name = name;
        this.path = path;
        this.bytes = bytes;
    }

    public final String getName() { return name; }
    public final String getPath() { return path; }
    public final long getBytes() { return bytes; }
    public final boolean isSelected() { return selected; }
    public final void setSelected(boolean selected) { this.selected = selected; }
    public final boolean isPlaying() { return playing; }
    public final void setPlaying(boolean playing) { this.playing = playing; }
    public final int getPosition() { return position; }
    public final void setPosition(int position) { this.position = position; }

    /** The title tag, or the file name before the tags are known. */
    public final String getTitle() { return title != null ? title : name; }
    public final String getArtist() { return artist; }
    public final String getAlbum() { return album; }

    /**
     * The three tags are replaced together, and a null title makes getTitle fall back to the file
     * name again.
     */
    public final void setTags(String title, String artist, String album) {
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    /** Adds this song to the playlist unless it holds the path already. */
    public final void addToPlaylist(PlaylistResult playlist) {
        // contains is a linear scan using equals, so the check compares paths and costs one pass
        // over the list per add.
        if (!playlist.getEntries().contains(this)) {
            playlist.getEntries().add(this);
        }
    }

    @Override
    public final boolean equals(Object o) {
        // Only the path is compared; a different class or a null argument fails the instanceof
        // test and gives false.
        return o instanceof PlaylistEntry && path.equals(((PlaylistEntry) o).path);
    }

    @Override
    public final int hashCode() { return path.hashCode(); }

    @Override
    public final String toString() { return getTitle(); }
}
