/*
 * Lets one writer append and one reader consume through a single RandomAccessFile. The field
 * length tracks the writer's end and readPosition the reader's.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file that grows at its end while it is read from the front. Reading starts after the header;
 * once flush marks the end of input, a read past the last byte gives -1.
 */
final class MappedBuffer {
	private final RandomAccessFile file;
	private long readPosition;
	private long length = 0;
	private boolean ended = false;

	MappedBuffer(String path, int headerLength) throws IOException {
		file = new RandomAccessFile(path, "rw");
		file.setLength(0);
		// Bytes before headerLength are never returned by read.
		readPosition = headerLength;
	}

	final void append(byte[] data, int count) throws IOException {
		// Both append and read seek first, because the file has one shared pointer.
		file.seek(length);
		file.write(data, 0, count);
		length += count;
	}

	/** Copies unread bytes into dst: the count, 0 when none has come yet, -1 at the end. */
	final int read(byte[] dst) throws IOException {
		if (readPosition >= length) {
			return ended ? -1 : 0;
		}
		file.seek(readPosition);
		// With length 1000, readPosition 600 and a 4096-byte dst, 400 bytes are read.
		int count = file.read(dst, 0, (int) Math.min(dst.length, length - readPosition));
		readPosition += count;
		return count;
	}

	/** No more input will be appended. */
	final void flush() {
		ended = true;
	}

	final void close() throws IOException {
		file.close();
	}
}
