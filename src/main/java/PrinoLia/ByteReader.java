/*
 * Reads little-endian unsigned values: bytes 0x34 0x12 give 0x1234. The 32-bit result is a long so
 * that it stays positive.
 */
package PrinoLia;

public class ByteReader {

	public static int readUnsignedShort(byte data[], int offset) {
		return (data[offset] & 255) | (data[offset + 1] & 255) << 8;
	}

	public static long readUnsignedInt(byte data[], int offset) {
		return readUnsignedShort(data, offset) | (long) readUnsignedShort(data, offset + 2) << 16;
	}
}
