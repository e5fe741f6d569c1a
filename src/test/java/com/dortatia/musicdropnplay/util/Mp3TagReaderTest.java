/*
 * Builds ID3v2.2, v2.3 and v2.4 tags byte by byte and checks Mp3TagReader.readTags. It checks the
 * title, artist and album returned, with "---" for a missing or empty one, and null for a null
 * stream or one cut off at an unknown length. It also checks how far the stream was consumed,
 * measured by available() on what is left. file() writes header, frames, padding and AUDIO; size()
 * packs the sizes in 8-bit groups or synchsafe 7-bit groups, and text() makes the frame bodies.
 */
package com.dortatia.musicdropnplay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import org.junit.Test;

public class Mp3TagReaderTest {
    /**
     * Bytes after the tag: what is left of them and of the padding shows where reading stopped.
     */
    private static final byte[] AUDIO = {(byte) 0xff, (byte) 0xf3, 0x14, 0x64, 1, 2, 3, 4};
    private static final String[] NONE = {"---", "---", "---"};

    /** A text frame: encoding byte, then the text in that encoding. */
    private static byte[] text(int encoding, String charset, String value) {
        // The encoding byte and the Java charset are passed separately, and the tests pair them as
        // ID3 does: 0 ISO-8859-1, 1 UTF-16, 2 UTF-16BE, 3 UTF-8. Java's UTF-16 writes a big-endian
        // byte order mark itself; UTF-16LE writes none.
        byte[] t = value.getBytes(Charset.forName(charset));
        byte[] b = new byte[t.length + 1];
        b[0] = (byte) encoding;
        System.arraycopy(t, 0, b, 1, t.length);
        return b;
    }

    /**
     * Writes value as bytes groups of bits bits, most significant first: 150 as four 7-bit groups
     * gives 0, 0, 1, 22 (128 + 22), and as four 8-bit groups gives 0, 0, 0, 150.
     */
    private static void size(ByteArrayOutputStream out, int value, int bytes, int bits) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((value >> (i * bits)) & ((1 << bits) - 1));
        }
    }

    /** A tag: header, optional extended header, frames (id, body pairs), padding, then AUDIO. */
    private static byte[] file(int version, int padding, byte[] extended, Object... frames) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(extended, 0, extended.length);
        for (int i = 0; i < frames.length; i += 2) {
            byte[] id = ((String) frames[i]).getBytes(), b = (byte[]) frames[i + 1];
            body.write(id, 0, id.length);
            // A v2.2 frame header is a 3-byte id and a 3-byte size; v2.3 and v2.4 use a 4-byte id,
            // a 4-byte size (plain in v2.3, synchsafe in v2.4) and two flag bytes.
            if (version == 2) {
                size(body, b.length, 3, 8);
            } else {
                size(body, b.length, 4, version == 3 ? 8 : 7);
                body.write(0);
                body.write(0);
            }
            body.write(b, 0, b.length);
        }
        body.write(new byte[padding], 0, padding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('I'); out.write('D'); out.write('3'); out.write(version); out.write(0);
        out.write(extended.length > 0 ? 0x40 : 0);
        // The tag size is always synchsafe, and counts the extended header, frames and padding but
        // not the 10-byte header.
        size(out, body.size(), 4, 7);
        out.write(body.toByteArray(), 0, body.size());
        out.write(AUDIO, 0, AUDIO.length);
        return out.toByteArray();
    }

    @Test
    public void readsV23Utf16AndV24Utf8TagsAndNoMoreThanTheTag() {
        // v2.3: UTF-16 with byte order marks (both orders), an extended header, another frame first, padding.
        byte[] v23 = file(3, 20, new byte[] {0, 0, 0, 6, 0, 0, 0, 0, 0, 0},
                "TSSE", text(0, "ISO-8859-1", "LAME"),
                "TIT2", text(1, "UTF-16", "Caf\u00e9 \u266b\0"),
                "TPE1", text(1, "UTF-16LE", "\ufeffArtist"),
                "TALB", text(2, "UTF-16BE", "Album"));
        ByteArrayInputStream in = new ByteArrayInputStream(v23);
        // The v2.3 extended header's size field of 6 leaves out its own four bytes. The TSSE frame
        // before the title is skipped. Adding the BOM by hand to the UTF-16LE text gives the
        // little-endian order, and the title's trailing NUL is dropped.
        assertArrayEquals(new String[] {"Caf\u00e9 \u266b", "Artist", "Album"}, Mp3TagReader.readTags(in, v23.length));
        // Reading stopped where the 20 padding bytes begin, so the padding and the audio are left.
        assertEquals(AUDIO.length + 20, in.available());
        // v2.4: synchsafe sizes (a title over 127 bytes), UTF-8, ISO-8859-1, an empty album.
        char[] c = new char[150];
        Arrays.fill(c, '\u00e4');
        String title = new String(c);
        byte[] v24 = file(4, 0, new byte[] {0, 0, 0, 6, 1, 0},
                "TIT2", text(3, "UTF-8", title), "TPE1", text(0, "ISO-8859-1", "Bj\u00f6rk\0"),
                "TALB", text(3, "UTF-8", ""));
        in = new ByteArrayInputStream(v24);
        // -1 means the length is unknown. The empty UTF-8 album comes back as "---", and the v2.4
        // extended header's size of 6 counts its own bytes.
        assertArrayEquals(new String[] {title, "Bj\u00f6rk", "---"}, Mp3TagReader.readTags(in, -1));
        // With no padding, exactly the tag is consumed.
        assertEquals(AUDIO.length, in.available());
    }

    @Test
    public void readsV22TagsAndStopsAtThePadding() {
        // There is no artist frame, so the artist is "---".
        byte[] v22 = file(2, 12, new byte[0], "TT2", text(0, "ISO-8859-1", "Title"), "TAL", text(3, "UTF-8", "Album"));
        ByteArrayInputStream in = new ByteArrayInputStream(v22);
        assertArrayEquals(new String[] {"Title", "---", "Album"}, Mp3TagReader.readTags(in, v22.length));
        // Of the 12 padding bytes, 6 are consumed, one v2.2 frame header's worth of zeros, before
        // reading stops.
        assertEquals(AUDIO.length + 6, in.available());
    }

    @Test
    public void untaggedShortOrNullStreams() {
        assertArrayEquals(NONE, Mp3TagReader.readTags(new ByteArrayInputStream(AUDIO), -1));
        assertArrayEquals(NONE, Mp3TagReader.readTags(new ByteArrayInputStream("ID3".getBytes()), 3));
        // A null stream gives null rather than three "---".
        assertNull(Mp3TagReader.readTags(null, 100));
    }

    @Test
    public void cutStreamGivesNullButABoundKeepsTheFramesBeforeIt() {
        // Layout: a 10-byte header, TIT2 at 10 to 26 (10-byte frame header and 6-byte body), and
        // TPE1's header at 26 to 36 with its 7-byte body at 36 to 43, so byte 40 falls inside the
        // artist's body.
        byte[] tag = file(3, 0, new byte[0], "TIT2", text(0, "ISO-8859-1", "Title"),
                "TPE1", text(0, "ISO-8859-1", "Artist"));
        // The stream ends inside the second frame, its length unknown: a read error.
        assertNull(Mp3TagReader.readTags(new ByteArrayInputStream(tag, 0, 40), -1));
        // Only the first 40 bytes are held (a stream head): the frame cut there is not read.
        ByteArrayInputStream in = new ByteArrayInputStream(tag);
        assertArrayEquals(new String[] {"Title", "---", "---"}, Mp3TagReader.readTags(in, 40));
        // The reader consumed 36 bytes, up to the artist frame's header, and left its body alone
        // because the body would run past the bound of 40.
        assertEquals(tag.length - 36, in.available());
    }
}
