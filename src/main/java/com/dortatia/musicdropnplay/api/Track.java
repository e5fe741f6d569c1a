/*
 * An immutable value: the four strings are set once by the constructor and only read through
 * getters, and any of them may be null if it was passed as null.
 */
package com.dortatia.musicdropnplay.api;

/** A track's key and its tags, in the tag readers' order. */
public final class Track {
    private final String key;
    private final String title;
    private final String artist;
    private final String album;

    public Track(String key, String title, String artist, String album) {
        this.key = key;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public final String getKey() { return key; }
    public final String getTitle() { return title; }
    public final String getArtist() { return artist; }
    public final String getAlbum() { return album; }
}
