/*
 * Static helpers for byte arrays and strings: clamped copying, compression and decompression
 * through a fresh Codec per call, packing int and long values into bytes, delimiter-based
 * splitting, and string/byte conversion with a fixed charset that falls back to the platform
 * default. The static initializer builds the charset name and two byte arrays by XOR-transforming
 * char arrays with toXorChars and xorDecode. Copy and codec helpers return
 * ByteUtilsBase.EMPTY_BYTES for null input or a DecodeException, so callers get an array rather
 * than an exception.
 */
package PrinoLia;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ByteUtils extends ByteUtilsBase {

	/**
	 * Used by decodeCharset, decodeCharsetRange and stringToCharsetBytes; if the JVM rejects this
	 * name, those methods use the platform default charset instead.
	 */
	private static final String charsetName;

	static final byte prefixBytes[];

	static final byte suffixBytes[];

	static {
		// charsetName must be assigned first, because stringToCharsetBytes reads it while building
		// prefixBytes and suffixBytes and would otherwise see null.
		charsetName = xorDecode(toXorChars(""));
		prefixBytes = stringToCharsetBytes(xorDecode(toXorChars("")));
		suffixBytes = stringToCharsetBytes(xorDecode(toXorChars("")));
	}

	public static byte[] copyBytes(byte data[]) {
		// A null input yields ByteUtilsBase.EMPTY_BYTES rather than a new array.
		return data != null ? copyOfRange(data, 0, data.length) : ByteUtilsBase.EMPTY_BYTES;
	}

	/**
	 * Clamps instead of throwing: with a 10-byte array, offset 8 and length 5 become offset 8 and
	 * length 2, copying bytes 8 and 9; a negative offset becomes 0 and a negative length gives an
	 * empty array.
	 */
	public static byte[] copyRange(byte data[], int offset, int length) {
		if (data == null)
			return ByteUtilsBase.EMPTY_BYTES;
		if (offset < 0)
			offset = 0;
		else if (offset > data.length)
			offset = data.length;
		if (length < 0)
			length = 0;
		if (offset + length > data.length)
			length = data.length - offset;
		return copyOfRange(data, offset, length);
	}

	/**
	 * Does no bounds checking of its own; copyBytes and copyRange pass it a range that fits data.
	 */
	private static byte[] copyOfRange(byte data[], int offset, int length) {
		byte copy[] = new byte[length];
		ArrayUtil.copy(data, offset, copy, 0, length);
		return copy;
	}

	static byte[] decompress(int format, byte data[]) {
		// data must be non-null, since its length is read here.
		return decompressRange(format, data, 0, data.length);
	}

	static byte[] decompressRange(int format, byte data[], int offset, int length) {
		// Input and mode are set on the new Codec before decode runs; a DecodeException returns
		// EMPTY_BYTES, so a failed decode looks like empty output to the caller.
		Codec codec = new Codec(null, new Object());
		codec.setDecodeOption(false);
		codec.setDecodeInput(data, offset, length);
		codec.setMode(format);
		try {
			codec.decode();
		} catch (DecodeException e) {
			return ByteUtilsBase.EMPTY_BYTES;
		}
		return codec.getDecoded();
	}

	static byte[] compress(int format, byte data[]) {
		// Always passes false as the encode option; use compressRange to set it.
		return compressRange(format, data, 0, data.length, false);
	}

	static byte[] compressRange(int format, byte data[], int offset, int length,
			boolean option) {
		Codec codec = new Codec(null, new Object());
		codec.setEncodeOption(option);
		codec.setEncodeInput(data, offset, length);
		codec.setMode(format);
		try {
			codec.encode();
		} catch (DecodeException e) {
			return ByteUtilsBase.EMPTY_BYTES;
		}
		return codec.getEncoded();
	}

	/**
	 * Emits the fewest little-endian bytes, at least one: 0x1234 drops the two zero high bytes and
	 * gives {0x34, 0x12}; 0 gives {0}; any negative value keeps all 4 bytes because its top byte
	 * is nonzero.
	 */
	static byte[] intToBytes(int value) {
		int size = 4;
		for (int mask = 0xff000000; size > 1 && (mask & value) == 0; mask >>>= 8)
			size--;

		byte bytes[] = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}

		return bytes;
	}

	static boolean bytesEqual(byte first[], byte second[]) {
		// Two nulls count as equal; one null, or a length difference, is unequal before any bytes
		// are compared.
		if (first == null && second == null)
			return true;
		if (first == null || second == null || first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++)
			if (first[i] != second[i])
				return false;

		return true;
	}

	/**
	 * Each character matching any delimiter ends the current token. With trim, whitespace is cut
	 * from both ends of every token; empty tokens are kept only if keepEmpty. For "a, ,b" split on
	 * "," with trim: ["a","b"], or ["a","","b"] with keepEmpty. A trailing delimiter adds no final
	 * empty token, since start then equals the length. Null or empty s gives an empty array;
	 * delimiters must be non-null.
	 */
	public static String[] split(String s, String delimiters, boolean trim,
			boolean keepEmpty) {
		int start = 0;
		if (s == null || s.length() == 0)
			return new String[0];
		char chars[] = s.toCharArray();
		char delims[] = delimiters.toCharArray();
		Vector parts = new Vector();
		int pos = 0;
		do {
			if (pos >= chars.length)
				break;
			for (int d = 0; d < delims.length; d++)
				if (chars[pos] == delims[d]) {
					int from = start;
					int to = pos;
					if (trim) {
						for (; from < to && Character.isWhitespace(chars[from]); from++)
							;
						for (; from < to && Character.isWhitespace(chars[to - 1]); to--)
							;
					}
					if (from != to || keepEmpty)
						parts.add(s.substring(from, to));
					start = pos + 1;
					break;
				}

			pos++;
		} while (DecodeException.mode == 0);
		String last = trim ? s.substring(start).strip() : s.substring(start);
		if (last.length() > 0 || keepEmpty && start < s.length())
			parts.add(last);
		return (String[]) parts.toArray(new String[0]);
	}

	public static String[] splitTrimmed(String s, String delimiters, boolean trim) {
		return split(s, delimiters, trim, false);
	}

	/**
	 * A zero length returns before data is read. Any exception from the named encoding, including
	 * an unsupported name, is swallowed and decoding falls back to charsetName.
	 */
	static String decodeString(byte data[], int offset, int length, String encoding) {
		if (length == 0)
			return "";
		if (encoding != null && encoding.length() > 0)
			try {
				return new String(data, offset, length, encoding);
			} catch (Exception e) {
			}
		return decodeCharsetRange(data, offset, length);
	}

	static String decodeStringWith(byte data[], String encoding) {
		return decodeString(data, 0, data.length, encoding);
	}

	/**
	 * Uses the platform default charset.
	 */
	static String bytesToString(byte data[]) {
		return new String(data);
	}

	static String bytesToStringRange(byte data[], int offset, int length) {
		return new String(data, offset, length);
	}

	static String decodeCharset(byte data[]) {
		try {
			return new String(data, charsetName);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	static String decodeCharsetRange(byte data[], int offset, int length) {
		try {
			return new String(data, offset, length, charsetName);
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	/**
	 * A null or empty encoding means the platform default; any failure is rethrown wrapped in a
	 * DecodeException.
	 */
	static byte[] stringToBytesWith(String s, String encoding)
			throws DecodeException {
		try {
			if (encoding == null || encoding.length() == 0)
				return s.getBytes();
			else
				return s.getBytes(encoding);
		} catch (Exception exception) {
			throw new DecodeException(exception);
		}
	}

	static byte[] stringToBytes(String s) {
		return s.getBytes();
	}

	static byte[] stringToCharsetBytes(String s) {
		try {
			return s.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * Parsed as an int, so only values in int range are accepted: "7fffffff" works, "80000000"
	 * throws NumberFormatException.
	 */
	static long hexToInt(String s) {
		return Integer.parseInt(s, 16);
	}

	static long hexToLong(String s) {
		return Long.parseLong(s, 16);
	}

	public static char charAtBuffer(StringBuffer buffer, int index) {
		return buffer.charAt(index);
	}

	public static String substringBuffer(StringBuffer buffer, int start,
			int end) {
		return buffer.substring(start, end);
	}

	public static String substringFromBuffer(StringBuffer buffer, int start) {
		return buffer.substring(start);
	}

	public static boolean equalsIgnoreCase(String s, String other) {
		return s.equalsIgnoreCase(other);
	}

	/**
	 * Packs the value big-endian into size bytes, passes them through Codec.encodeBytes, then
	 * reads the result in the platform default charset.
	 */
	static String encodeLong(long value, int size, boolean option) {
		byte bytes[] = longToBytes(value, size);
		bytes = Codec.encodeBytes(bytes, option);
		return bytesToString(bytes);
	}

	public static byte[] longToBytes(long value, int size) {
		byte bytes[] = new byte[size];
		writeLongBytes(value, bytes, 0, size);
		return bytes;
	}

	// Writes the value big-endian into dest[offset .. offset + length - 1].
	public static void writeLongBytes(long value, byte dest[], int offset, int length) {
		for (int i = (offset + length) - 1; i >= offset; i--) {
			dest[i] = (byte) (value & 255L);
			// Filling from the last index down puts the lowest byte at the end; for value 0x0102
			// and length 4 the bytes are {0,0,1,2}. A length under 8 drops high bytes, and since
			// >> keeps the sign, a negative value pads with 0xff beyond 8 bytes.
			value >>= 8;
		}

	}

	/**
	 * Returns the array unchanged unless it holds exactly one char, which is XORed with 'B' in
	 * place.
	 */
	private static char[] toXorChars(String s) {
		char chars[] = s.toCharArray();
		char current[] = chars;
		do {
			if (current.length != 1)
				return current;
			chars = current;
			current = chars;
		} while (chars.length == 0);
		current[0] = (char) (current[0] ^ 'B');
		return current;
	}

	/**
	 * XORs each char in place with a key that cycles with position mod 5, so positions 0 and 5
	 * share a key, then interns the result; an empty array gives an empty interned string.
	 */
	private static String xorDecode(char chars[]) {
		char result[] = chars;
		int pos = 0;
		boolean checkEnd = chars.length <= 1;
		do {
			if (checkEnd) {
				if (chars.length <= pos)
					return (new String(result)).intern();
				checkEnd = false;
				continue;
			}
			char current = result[pos];
			int key = 0;
			switch (pos % 5) {
				default :
					key = 66;
					break;

				case 0 :
					key = 56;
					break;

				case 1 :
					key = 14;
					break;

				case 2 :
					key = 23;
					break;

				case 3 :
					key = 83;
					break;

				case 4 :
					key = 66;
					break;
			}
			result[pos] = (char) (current ^ key);
			pos++;
			checkEnd = true;
		} while (true);
	}

}
