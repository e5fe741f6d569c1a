/*
 * Parses an ID3v2 tag from the head of a stream and returns title, artist and album. readTags is
 * the entry point: it calls readTag, which walks the header, an optional extended header and then
 * the frames. The helpers read, fully and skip loop until the requested byte count is consumed. A
 * local remaining counter keeps every step inside the tag's declared size and inside the known
 * file length, and the walk stops once all three values are found.
 */
package com.dortatia.musicdropnplay.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the title, artist and album of an MP3 from the ID3v2 tag (versions 2.2, 2.3 and 2.4) at the
 * start of its stream, reading no more than the tag.
 * 
 */
public final class Mp3TagReader
{
	/**
	 * Charsets of the text encoding byte: 0 ISO-8859-1, 1 UTF-16 with a byte order mark, 2 UTF-16BE, 3 UTF-8.
	 */
	private static final String[] ENCODINGS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

	/**
	 * Frame ids of title, artist and album: v2.2 names first, then v2.3/v2.4 names.
	 */
	private static final String[][] FRAMES = { {"TT2", "TP1", "TAL"}, {"TIT2", "TPE1", "TALB"}};

	/**
	 * Get the Tags of the file in the form An array {Title, Artist, Album}, like
	 * {@link Mp4TagReader#readTags(InputStream, int, boolean)}.
	 * 
	 * @param is The InputStream positioned at the first byte of the MP3 data; it is not closed.
	 * @param fileLength The number of bytes the stream holds, or a negative value when unknown (no bound).
	 * @return {Title, Artist, Album}, each "---" when missing or empty ({"---","---","---"} for a stream
	 * without a tag or shorter than a tag header); null when is is null, the stream ends inside the tag or
	 * the tag cannot be read.
	 */
	public static String[] readTags(final InputStream is, final int fileLength)
	{
		if (is == null)
		{
			return null;
		}
		final String[] tags = new String[3];
		// A known length from 0 to 9 cannot hold a 10-byte header, so no read happens and all
		// three values become "---".
		if (fileLength < 0 || fileLength >= 10)
		{
			try
			{
				readTag(is, fileLength, tags);
			}
			catch (final Exception e)
			{
				// Any exception, including one from an unknown encoding byte, turns into a null
				// result rather than partial tags.
				return null;
			}
		}
		for (int i = 0; i < tags.length; i++)
		{
			// Both a missing frame and a frame whose text is empty show as "---".
			if (tags[i] == null || tags[i].length() == 0)
			{
				tags[i] = "---";
			}
		}
		return tags;
	}

	/**
	 * Fills tags with the frames found; throws IOException when the stream ends inside the tag.
	 */
	private static void readTag(final InputStream is, final int fileLength, final String[] tags) throws IOException
	{
		final byte[] header = new byte[10];
		// A stream shorter than a header has no tag.
		if (read(is, header, 10) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3' || header[3] < 2 || header[3] > 4)
		{
			return;
		}
		// The major version byte, limited to 2, 3 or 4 by the check above.
		final int version = header[3];
		// The size counts the bytes after the header; only those the stream holds are read.
		int remaining = synchsafe(header, 6, 4);
		// Clamped to the known length, e.g. a tag declaring 500 bytes in a 100-byte file leaves 90
		// to read.
		if (fileLength >= 0 && fileLength - 10 < remaining)
		{
			remaining = fileLength - 10;
		}
		// Flag bit 0x40 marks an extended header in v2.3 and v2.4; the v2.2 flag byte is not
		// checked.
		if (version > 2 && (header[5] & 0x40) != 0)
		{
			// Extended header: its size excludes its own 4 size bytes in v2.3 and includes them in v2.4.
			if (remaining < 4)
			{
				return;
			}
			final byte[] size = new byte[4];
			fully(is, size, 4);
			// Example: a v2.4 synchsafe size of 10 skips 6 more bytes, because the 4 size bytes
			// were already read.
			final int skip = version == 3 ? plain(size, 0, 4) : synchsafe(size, 0, 4) - 4;
			if (skip < 0 || skip > remaining - 4)
			{
				return;
			}
			skip(is, skip);
			// The 4 size bytes and the skipped body are both deducted.
			remaining -= 4 + skip;
		}
		final String[] names = FRAMES[version == 2 ? 0 : 1];
		// A v2.2 frame header is 3 id bytes plus 3 size bytes; v2.3 and v2.4 use 4 id, 4 size and
		// 2 flag bytes.
		final int headerLength = version == 2 ? 6 : 10;
		final int idLength = version == 2 ? 3 : 4;
		final byte[] frame = new byte[headerLength];
		// The loop ends early once all three values are found, so the rest of the tag is never
		// read.
		while (remaining >= headerLength && (tags[0] == null || tags[1] == null || tags[2] == null))
		{
			fully(is, frame, headerLength);
			remaining -= headerLength;
			// Padding: no frame follows.
			if (frame[0] == 0)
			{
				return;
			}
			// v2.3 frame sizes use all 8 bits per byte, e.g. 00 00 02 01 is 513, while v2.4 uses
			// synchsafe sizes.
			final int size = version == 2 ? plain(frame, 3, 3) : version == 3 ? plain(frame, 4, 4) : synchsafe(frame, 4, 4);
			// A frame that does not end inside the tag, or inside the bytes held, is not read.
			if (size < 0 || size > remaining)
			{
				return;
			}
			remaining -= size;
			final String id = new String(frame, 0, idLength, "ISO-8859-1");
			// A backward search, so index ends as the id's slot in names (0 title, 1 artist, 2
			// album) or -1.
			int index = names.length - 1;
			while (index >= 0 && !names[index].equals(id))
			{
				index--;
			}
			if (index < 0 || size == 0)
			{
				// Unwanted frames and empty frames are skipped by size so the next frame header
				// lines up.
				skip(is, size);
				continue;
			}
			final byte[] body = new byte[size];
			fully(is, body, size);
			// The first body byte selects the charset from ENCODINGS; the text is the rest of the
			// body.
			String text = new String(body, 1, size - 1, ENCODINGS[body[0]]);
			// The value ends at the first NUL (a terminator, or the end of the first of several values).
			final int end = text.indexOf('\0');
			if (end >= 0)
			{
				text = text.substring(0, end);
			}
			// A repeated frame id overwrites the earlier value, but the loop stops as soon as all
			// three slots are filled.
			tags[index] = text;
		}
	}

	/**
	 * Reads up to length bytes; returns how many were read before the end of the stream.
	 */
	private static int read(final InputStream is, final byte[] b, final int length) throws IOException
	{
		int done = 0;
		while (done < length)
		{
			// InputStream.read may return fewer bytes than asked, so the loop continues until the
			// length is reached or -1 marks the end.
			final int n = is.read(b, done, length - done);
			if (n < 0)
			{
				break;
			}
			done += n;
		}
		return done;
	}

	private static void fully(final InputStream is, final byte[] b, final int length) throws IOException
	{
		// Unlike read, a short read here is an error, which ends readTags with null.
		if (read(is, b, length) < length)
		{
			throw new IOException("the stream ends inside the tag");
		}
	}

	/**
	 * Skips length bytes; skip() may skip fewer, and a single read tells whether the stream has ended.
	 */
	private static void skip(final InputStream is, int length) throws IOException
	{
		while (length > 0)
		{
			// The cast of the long result is implicit in compound assignment, and n never exceeds
			// length, so it cannot overflow.
			final long n = is.skip(length);
			if (n > 0)
			{
				length -= n;
			}
			else if (is.read() < 0)
			{
				throw new IOException("the stream ends inside the tag");
			}
			else
			{
				// When skip makes no progress, the single byte just read counts as one byte
				// skipped.
				length--;
			}
		}
	}

	/**
	 * Big-endian number of count bytes, 8 bits each.
	 */
	private static int plain(final byte[] b, final int from, final int count)
	{
		int value = 0;
		for (int i = from; i < from + count; i++)
		{
			// Example: bytes 00 00 02 01 give 513; four bytes with the top bit set can produce a
			// negative int, which the callers' size checks reject.
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/**
	 * Big-endian number of count bytes, 7 bits each.
	 */
	private static int synchsafe(final byte[] b, final int from, final int count)
	{
		int value = 0;
		for (int i = from; i < from + count; i++)
		{
			// The 0x7f mask drops each byte's top bit, so four bytes give at most 2^28-1.
			value = (value << 7) | (b[i] & 0x7f);
		}
		return value;
	}
}
