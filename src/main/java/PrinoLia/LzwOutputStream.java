/*
 * Encodes the bytes written to it as a compress(1) stream: a three-byte header, then one code for
 * each longest string already in the table, packed low bit first into out.
 */
package PrinoLia;

import java.io.IOException;
import java.io.OutputStream;

// Unix compress (.Z): LZW in block mode with 9 to 16 bit codes; the table is never cleared.
class LzwOutputStream extends OutputStream {

	/**
	 * SLOTS is four times the 65536 possible codes, so the open-addressing table never fills and
	 * every probe ends at an empty slot.
	 */
	private static final int MAX_BITS = 16, SLOTS = 1 << 18;

	private final OutputStream out;

	private final int keys[] = new int[SLOTS], codes[] = new int[SLOTS];

	private int prefix = -1, nextCode = 257, bits = 9, bitBuffer, bitCount;

	LzwOutputStream(OutputStream out) throws IOException {
		this.out = out;
		out.write(0x1f);
		out.write(0x9d);
		out.write(0x80 | MAX_BITS);
	}

	public void write(int b) throws IOException {
		b &= 255;
		if (prefix < 0) {
			prefix = b;
			return;
		}
		// Keys are stored plus one so that zero marks an empty slot; the multiply and the shift by
		// 14 give an 18-bit slot index.
		int key = prefix << 8 | b, i = key * 0x9e3779b1 >>> 14;
		for (; keys[i] != 0; i = (i + 1) & (SLOTS - 1))
			if (keys[i] == key + 1) {
				prefix = codes[i];
				return;
			}
		put(prefix);
		if (nextCode < 1 << MAX_BITS) {
			keys[i] = key + 1;
			codes[i] = nextCode++;
		}
		prefix = b;
	}

	// Without table resets every widening falls on a whole group of eight codes, so compress(1) pads nothing.
	private void put(int code) throws IOException {
		bitBuffer |= code << bitCount;
		for (bitCount += bits; bitCount >= 8; bitCount -= 8) {
			out.write(bitBuffer);
			bitBuffer >>>= 8;
		}
		if (nextCode == 1 << bits && bits < MAX_BITS)
			bits++;
	}

	public void close() throws IOException {
		if (prefix >= 0)
			put(prefix);
		if (bitCount > 0)
			out.write(bitBuffer);
		out.close();
	}
}
