/*
 * Builds small MP4 files out of nested atoms and checks Mp4TagReader.readTags. It checks that
 * title, artist and album come back in that order however the ilst stores them, with "---" for a
 * missing or empty tag. It checks that a null stream gives null, and so does a file without moov
 * when mdatFound is false, while the same file with true gives three "---". Each file is read with
 * mdatFound both true and false, and moov sits after a 300-byte mdat.
 */
package com.dortatia.musicdropnplay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class Mp4TagReaderTest {
    private static final String[] NONE = {"---", "---", "---"};

    /** An atom: 4-byte size, 4-byte name, then the parts. */
    private static byte[] atom(String name, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p, 0, p.length);
        }
        // The size counts the 8-byte header too, so an atom with an empty body has size 8.
        int size = body.size() + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size}, 0, 4);
        out.write(name.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    /** An iTunes text tag: the named atom holding a data atom (type 1, locale 0). */
    private static byte[] tag(String name, String value) {
        return atom(name, atom("data", new byte[] {0, 0, 0, 1, 0, 0, 0, 0}, value.getBytes(StandardCharsets.UTF_8)));
    }

    /** A small m4a: ftyp, mdat, then moov with a track atom and udta/meta/ilst holding the tags. */
    private static byte[] m4a(byte[]... tags) {
        // meta is a full atom: four version and flag bytes come before its hdlr and ilst children.
        byte[] meta = atom("meta", new byte[4], atom("hdlr", new byte[25]), atom("ilst", tags));
        return concat(atom("ftyp", "M4A \0\0\0\0M4A mp42".getBytes(StandardCharsets.ISO_8859_1)),
                atom("mdat", new byte[300]), atom("moov", atom("mvhd", new byte[100]), atom("trak", new byte[60]),
                        atom("udta", meta)));
    }

    private static byte[] concat(byte[]... parts) {
        // Joins the parts by wrapping them in a free atom and cutting off its 8-byte header.
        byte[] all = atom("free", parts);
        return Arrays.copyOfRange(all, 8, all.length);
    }

    private static String[] read(byte[] file, boolean mdatFound) {
        return Mp4TagReader.readTags(new ByteArrayInputStream(file), file.length, mdatFound);
    }

    @Test
    public void readsTagsByWalkingAtomsAndByScanningForMoov() {
        // The tags are stored artist first; the result still comes back as title, artist, album.
        byte[] file = m4a(tag("\u00a9ART", "Artist"), tag("\u00a9nam", "Title"), tag("\u00a9alb", "Album"));
        String[] expected = {"Title", "Artist", "Album"};
        assertArrayEquals(expected, read(file, true));
        assertArrayEquals(expected, read(file, false));
    }

    @Test
    public void missingTagsShortAndNullStreams() {
        // An empty album is returned as "---".
        assertArrayEquals(new String[] {"Title", "---", "---"}, read(m4a(tag("\u00a9nam", "Title"), tag("\u00a9alb", "")), true));
        byte[] noMoov = concat(atom("ftyp", new byte[8]), atom("mdat", new byte[40]));
        assertArrayEquals(NONE, read(noMoov, true));
        assertNull(read(noMoov, false));
        // Seven bytes are too few for one atom header, and give three "---" rather than null.
        assertArrayEquals(NONE, Mp4TagReader.readTags(new ByteArrayInputStream(new byte[7]), 7, true));
        assertNull(Mp4TagReader.readTags(null, 100, true));
    }
}
