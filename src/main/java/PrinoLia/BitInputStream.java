/*
 * Reads bits least significant first from a byte range, keeping up to 32 of them in an int.
 * peekBits refills and looks ahead, and skipBits consumes. alignToByte, getPosition and
 * setPosition let a caller switch to copying whole bytes and back.
 */
package PrinoLia;

class BitInputStream {

	private final byte data[];

	private int pos;

	private final int end;

	private int bits;

	private int count;

	BitInputStream(byte data[], int offset, int length) {
		this.data = data;
		pos = offset;
		end = offset + length;
	}

	// Returns the next n bits (n <= 16) without consuming them, or -1 when fewer remain.
	int peekBits(int n) {
		// Refilling stops once more than 24 bits are buffered, so the next byte always fits in the
		// int.
		while (count <= 24 && pos < end) {
			bits |= (data[pos++] & 0xff) << count;
			count += 8;
		}
		return count < n ? -1 : bits & ((1 << n) - 1);
	}

	void skipBits(int n) {
		bits >>>= n;
		count -= n;
	}

	int tryReadBits(int n) {
		int value = peekBits(n);
		if (value >= 0)
			skipBits(n);
		return value;
	}

	int getBitsAvailable() {
		return count + ((end - pos) << 3);
	}

	void alignToByte() {
		skipBits(count & 7);
	}

	// Byte position of the next unread bit; call after alignToByte.
	int getPosition() {
		// Subtracts the whole bytes still buffered; for example, pos 10 with 16 bits buffered
		// gives 8.
		return pos - (count >> 3);
	}

	void setPosition(int position) {
		pos = position;
		bits = 0;
		count = 0;
	}
}
