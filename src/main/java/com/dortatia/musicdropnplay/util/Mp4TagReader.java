package com.dortatia.musicdropnplay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Mp4TagReader
{
	private static boolean assertionsDisabled;

	static 
	{
		// Read once; while assertions are enabled, readTags throws AssertionError on an atom
		// without a name.
		assertionsDisabled = !(Mp4TagReader.class).desiredAssertionStatus();
	}

	/**
	 * Scans the stream byte by byte for the name "moov" and returns the number of bytes read up to its end,
	 * or -1 if it is not found within maxOffset bytes or after 20 reads of -1 in a row.
	 */
	private static int findMoovOffset(InputStream is, int maxOffset)
	{
		int result = -1;

		// With maxOffset below 4 nothing is read and -1 is returned.
		if (maxOffset >= 4)
		{
			int third = 0;
			int second = 0;
			int first = 0;
			// More than 20 reads of -1 in a row end the scan; any other byte resets the count.
			int eofCount = 0;
			int position = 0;
			try
			{
				while (true)
				{
					int current = is.read();
					if (current == -1)
					{
						if (++eofCount > 20)
							break;
					}
					else
					{
						eofCount = 0;
					}
					position++;
					// first, second and third hold the three previous bytes; position already
					// counts current, so the result is the offset just past the name.
					if ((first == 109) && (second == 111) && (third == 111) && (current == 118))
					{
						result = position;
						break;
					}
					// Checked after the match test, so a name whose last byte is at position
					// maxOffset + 1 is still found.
					if (position > maxOffset)
						break;
					first = second;
					second = third;
					third = current;
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	/**
	 * Find Atom data
	 * 
	 * MPEG-4 files follow the general format of 4-byte size (32-bit integer) followed by a 4 byte atom
	 * name.
	 * 
	 * moov = movie box. mdat = media data. udta = user-data box. meta = meta data box. ilst = apple specific
	 * tag list.
	 * 
	 * In case of udta, the offset we save is the offset just after it's name.
	 * 
	 * @param is an InputStream to the stream source that will be analysed, containing the M4A/MP4 file
	 * (might not be the entire file).
	 * @param names an Array of atom names that want to be searched for.
	 * @param currentoffset offset from the begining of the InputStream.
	 * @param withData boolean indicating if we want the atom to contain the data or just be an offset marker
	 * to the content we want to read.
	 * @return the found atom.
	 */
	private static Mp4Atom findAtom(InputStream is, String names[], int currentoffset, boolean withData)
	{
		Mp4Atom mp4Atom = null;

		try
		{
			loop: do
			{
				int length = 0;

				byte b[] = new byte[4];
				if (is.read(b) != 4)
				{
					break;
				}

				for (int i = 0; i < 4; i++)
				{
					// Big-endian size of the whole atom, header included; bytes 00 00 01 00 give
					// 256.
					length += (b[i + 0] & 0xff) << (3 - i) * 8;
				}
				currentoffset += 4;
				byte name[] = new byte[4];

				if (is.read(name) != 4)
				{
					break;
				}

				String atomName = new String(name);
				currentoffset += 4;
				for (String name2 : names)
				{
					// Matched as a suffix of the lower-cased name, so a three-letter request
					// matches the last three characters of the four-byte name in any case.
					if (!atomName.toLowerCase().endsWith(name2))
					{
						continue;
					}

					if (withData)
					{
						if (name2.equals("data"))
						{
							long bytesSkippedDataHeader = 0;
							int count = 0;

							// We want to skip 8 bytes to get past the data header as we already know what it is
							do
							{
								bytesSkippedDataHeader += is.skip(8 - bytesSkippedDataHeader);
								count++;
								if (count > 10)
								{
									throw new Exception("cannot skip 8 bytes properly in ILST");
								}
							} while (bytesSkippedDataHeader < 8);
							currentoffset += bytesSkippedDataHeader;

							// We get the data, remove the data header tag/length before creating string and break out of nested loop
							int dataLength = length - 4 - 4 - 8;
							if (dataLength < 0)
							{
								throw new Exception("cannot get data properly in ILST");
							}
							ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
							// Read in chunks of at most 8192 bytes, however long the payload is.
							byte buffer[] = new byte[Math.min(dataLength, 8192)];
							int remaining = dataLength;
							while (remaining > 0)
							{
								int read = is.read(buffer, 0, Math.min(buffer.length, remaining));
								if (read <= 0)
								{
									throw new Exception("cannot get data properly in ILST");
								}
								dataOut.write(buffer, 0, read);
								remaining -= read;
							}
							// Decoded with the platform default charset.
							String sData = new String(dataOut.toByteArray());
							mp4Atom = new Mp4Atom(name2, currentoffset, sData);
						}
						else
						{
							// Inside a container atom, recurse to read its data atom.
							mp4Atom = findAtom(is, new String[] {"data"}, currentoffset, true);
							if (mp4Atom != null)
							{
								// Keeps the data atom's offset and value but reports the requested
								// container name, which readTags matches on.
								mp4Atom = new Mp4Atom(name2, mp4Atom.offset, mp4Atom.data);
							}
						}
						// Only the first match is returned; the stream is left just after what was
						// read.
						break loop;
					}
					else
					{
						// Without data, only the offset is recorded; for mdat the payload is skipped first
						if (name2.equals("mdat"))
						{
							long bytesSkippedMdat = 0;
							int count = 0;

							// We want to skip the length of the mdat atom to get straight at the next entry
							do
							{
								// skip() may skip fewer bytes than asked, so it is retried, up to
								// 30000 times for mdat.
								bytesSkippedMdat += is.skip((length - 4 - 4) - bytesSkippedMdat);
								count++;
								if (count > 30000)
								{
									throw new Exception("cannot skip mdat payload bytes properly in mdat count [" + count + "] skipped [" + bytesSkippedMdat + "]");
								}
							} while (bytesSkippedMdat < (length - 4 - 4));

							currentoffset += bytesSkippedMdat;
						}

						// The offset is just past the header, so a container's children are
						// searched next; for mdat it is past the payload.
						mp4Atom = new Mp4Atom(name2, currentoffset);
						break loop;
					}
				}

				// We did not find the atom we were looking for, skipping.
				long bytesSkippedLoop = 0;
				int count = 0;
				do
				{
					long byteSkipped = is.skip((length - 4 - 4) - bytesSkippedLoop);
					bytesSkippedLoop += byteSkipped;
					currentoffset += byteSkipped;
					count++;
					if (count > 200)
					{
						throw new Exception("Could not skip bytes in the InputStream, not able to get the artist and song name");
					}
				} while (bytesSkippedLoop < length - 4 - 4 && currentoffset < 50 * 1024 * 1024);

				if (currentoffset >= 50 * 1024 * 1024)
				{
					break;
				}
			} while (true);
		}
		catch (Exception e)
		{
		}
		// null when nothing matches, the stream ends, the size limit is reached or any read
		// throws.
		return mp4Atom;
	}

	/**
	 * Get the Tags of the file in the form An array {Title, Artist, Album} .
	 * 
	 * If there are less than 8 bytes it is always considered that there is no title, artist or album.
	 * {"---","---","---"} is returned.
	 * 
	 * @param is The InputStream that contains the bytes that represent part of the file.
	 * @param fileLength The length in bytes of the complete file.
	 * @param mdatFound true to walk the top-level atoms to reach moov, false to scan the bytes for the moov
	 * name
	 * @return an Array of String with the tags [Title, Artist, Album] representing the song's tags. Each
	 * element is "---" if there is a problem reading the tag.
	 */
	public static String[] readTags(InputStream is, int fileLength, boolean mdatFound)
	{
		if (is == null)
		{
			return null;
		}
		else if (0 + 8 > fileLength)
		{
			return new String[] {"---", "---", "---"};
		}

		try
		{
			int currentOffset = 0;
			int moovOffset = 0;

			if (mdatFound)
			{
				Mp4Atom atom;
				do
				{
					atom = findAtom(is, new String[] {"moov", "mdat"}, currentOffset, false);
					if (atom == null)
					{
						// No moov or mdat atom found.
						return new String[] {"---", "---", "---"};
					}
					if (!assertionsDisabled && atom.name == null)
					{
						throw new AssertionError();
					}
					currentOffset = atom.offset;

				} while (atom.name.equals("mdat") || !atom.name.equals("moov"));
				moovOffset = currentOffset;
			}
			else
			{
				// A scan miss returns null here, whereas a missing atom elsewhere gives the "---"
				// array.
				moovOffset = findMoovOffset(is, fileLength);
				if (moovOffset == -1)
				{
					return null;
				}
			}

			Mp4Atom udta = findAtom(is, new String[] {"udta"}, moovOffset, false);
			if (udta == null)
			{
				return new String[] {"---", "---", "---"};
			}

			currentOffset = udta.offset;

			Mp4Atom META = findAtom(is, new String[] {"meta"}, currentOffset, false);
			if (META == null)
			{
				return new String[] {"---", "---", "---"};
			}

			currentOffset = META.offset;

			long bytesSkippedMetaContainer = 0;
			int count = 0;

			// We want to skip 4 bytes to get past the META container atom header as we already know what it is
			do
			{
				bytesSkippedMetaContainer += is.skip(4 - bytesSkippedMetaContainer);
				count++;
				if (count > 10)
				{
					throw new Exception("cannot skip 4 bytes properly in META");
				}
			} while (bytesSkippedMetaContainer < 4);

			// The skipped bytes are added so the offset stays in step with the stream.
			Mp4Atom ILST = findAtom(is, new String[] {"ilst"}, currentOffset + (int)bytesSkippedMetaContainer, false);

			if (ILST == null)
			{
				return new String[] {"---", "---", "---"};
			}

			// ILST contains all the information in it. Let's scan and find what we want to grab or discard if irrelevant
			String SETTITLE = null;
			String NAM = null;
			String ART = null;
			String ALB = null;
			currentOffset = ILST.offset;

			// Lower case, since findAtom lower-cases atom names before matching.
			String[] atomsRequested = new String[] {"art", "nam", "alb"};
			// We look into the ILST container for the information atom we are interested

			while (currentOffset < fileLength && atomsRequested.length > 0)
			{

				Mp4Atom atomFound = findAtom(is, atomsRequested, currentOffset, true);
				if (atomFound == null)
				{
					break;
				}
				// Here we get the value of the tag if found and discard the non-relevant ones
				currentOffset = atomFound.offset;
				if (atomFound.name.equals("art"))
				{
					ART = atomFound.data;
				}
				else if (atomFound.name.equals("nam"))
				{
					NAM = atomFound.data;
				}
				else if (atomFound.name.equals("alb"))
				{
					ALB = atomFound.data;
				}
				// Drops the found name so each tag is taken once; the array shrinks by one per
				// match.
				String[] atomsRequestedCopy = new String[atomsRequested.length - 1];
				// Here we modify the atoms that we requested so that we don't ask the same thing twice
				int index = 0;
				for (String string : atomsRequested)
				{
					if (!string.equals(atomFound.name))
					{
						atomsRequestedCopy[index] = string;
						index++;
					}
				}
				atomsRequested = atomsRequestedCopy;
			}

			// A missing or empty tag becomes "---".
			SETTITLE = (NAM == null || NAM.length() == 0) ? "---" : NAM;
			ART = (ART == null || ART.length() == 0) ? "---" : ART;
			ALB = (ALB == null || ALB.length() == 0) ? "---" : ALB;

			return new String[] {SETTITLE, ART, ALB};
		}
		catch (Exception e)
		{
		}

		// Any exception gives null rather than the "---" array.
		return null;
	}
}
