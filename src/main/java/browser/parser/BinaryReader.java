package browser.parser;

import java.nio.ByteBuffer;

/**
 * Helper functions for reading binary files.
 */
public class BinaryReader
{

	/**
	 * Read a null terminated string from a buffer.
	 *
	 * @param  buf          The buffer to read from
	 * @param  startOffset  The offset to begin reading.
	 */
	public static String readString(ByteBuffer buf, int startOffset)
	{
		StringBuffer sb = new StringBuffer();

		try
		{
			byte bite;
			int i = 0;

			// Reading ends after the terminating zero byte. Reaching the buffer end throws an
			// underflow, which is printed, and the text read so far is returned.
			buf.position(startOffset);

			while ((bite = buf.get()) != 0)
			{
				// Stop at any byte of the 0xDEADBEEF fill pattern and
				// leave the buffer positioned on that byte.
				if (bite == -34 || bite == -83 ||
					bite == -66 || bite == -17)
				{
					buf.position(startOffset + i);
					break;
				}
				// Each byte maps to one char through sign extension, so bytes 0x80 and above
				// become chars 0xFF80 and up.
				sb.append((char) bite);
				i++;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Reads a little-endian int from the given bytes.
	 */
	public static int readInt(byte[] b)
	{
		int n = 0;

		// Example: {0x01, 0x02} gives 0x0201 = 513. With more than four bytes, the high bytes are
		// shifted out.
		for (int i=b.length-1; i >= 0; i--)
		{
			n |= (0x000000FF & b[i]);
			if (i > 0) n <<= 8;
		}

		return n;
	}

	/**
	 * Reads a little-endian long from the given bytes.
	 */
	public static long readLong(byte[] b)
	{
		long n = 0;

		for (int i=b.length-1; i >= 0; i--)
		{
			// The int mask yields each byte as a value from 0 to 255 before it is widened into the
			// long.
			n |= (0x000000FF & b[i]);
			if (i > 0) n <<= 8;
		}

		return n;
	}

	/**
	 * Converts a Windows FILETIME (100 ns ticks since 1601) to milliseconds
	 * since 1970.
	 */
	public static long fromFileTime(long l) {
		// Example: 116444736000000000 ticks gives 0, the start of 1970. The division truncates
		// toward zero.
		return (l - 116444736000000000L) / 10000;
	}
}
