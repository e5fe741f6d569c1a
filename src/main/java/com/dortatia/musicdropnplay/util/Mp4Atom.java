/*
 * Immutable value that carries an atom's requested name, the offset reached and, optionally, its
 * text, with null data meaning only the offset was sought.
 */
package com.dortatia.musicdropnplay.util;

/**
 * An atom found by {@link Mp4TagReader}: the name it was asked for, the stream offset reached, and the text
 * of a data atom (null when only its offset was wanted).
 */
final class Mp4Atom
{
	final String name;
	final int offset;
	final String data;

	Mp4Atom(String name, int offset)
	{
		this(name, offset, null);
	}

	Mp4Atom(String name, int offset, String data)
	{
		this.name = name;
		this.offset = offset;
		this.data = data;
	}
}
