/*
 * Compresses and decompresses whole in-memory buffers. The caller sets the mode and input, runs
 * encode or decode, then reads a trimmed copy of the growing out buffer. Decoding skips any
 * wrapper header, inflates blocks through BitInputStream and HuffmanTable, and verifies the
 * trailer checksum. Encoding writes the header, then either stored blocks (level 0) or LZ77 tokens
 * from a hash-chain matcher packed into dynamic Huffman blocks, then the trailer. All working
 * state lives in fields, so one instance runs one operation at a time; the static helpers build a
 * fresh instance per call.
 */
package PrinoLia;

import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

// Deflate (RFC 1951) with the zlib (mode 1, RFC 1950) and gzip (mode 2, RFC 1952) wrappers.
public class Codec {

	private static final int LENGTH_BASE[] = new int[29], LENGTH_EXTRA[] = new int[29];

	private static final int DISTANCE_BASE[] = new int[30], DISTANCE_EXTRA[] = new int[30];

	/**
	 * Extra bits for code-length symbols 16, 17 and 18.
	 */
	private static final int CODE_LENGTH_EXTRA[] = {2, 3, 7};

	/**
	 * The order in which code-length code lengths appear in a dynamic block header, taken from
	 * InflaterBlock so the encoder and decoder use the same order.
	 */
	private static final int ORDER[] = new InflaterBlock().createCodeLengthOrder();

	private static final HuffmanTable FIXED_LITERALS = HuffmanTable.fixedLiteralTable();

	private static final HuffmanTable FIXED_DISTANCES = HuffmanTable.fixedDistanceTable();

	// Hash chain length and good-enough match length per level.
	private static final int CHAIN[] = {0, 4, 8, 16, 32, 64, 128, 256, 1024, 4096};

	private static final int NICE[] = {0, 8, 16, 32, 32, 64, 128, 128, 258, 258};

	/**
	 * The number of tokens buffered before a non-final block is flushed; each token is one literal
	 * or one match.
	 */
	private static final int BLOCK_TOKENS = 16384;

	static {
		// Extra bits grow by one every four length codes after the first eight, and every two
		// distance codes after the first four. Each base is the previous base plus the previous
		// code's range; for example, length code 8 gets base 11 with 1 extra bit.
		for (int i = 0, base = 3; i < 28; i++) {
			LENGTH_EXTRA[i] = i < 8 ? 0 : (i - 4) >> 2;
			LENGTH_BASE[i] = base;
			base += 1 << LENGTH_EXTRA[i];
		}
		// The last length code is exactly 258 with no extra bits, not the 259 that the loop's
		// pattern would reach.
		LENGTH_BASE[28] = 258;
		for (int i = 0, base = 1; i < 30; i++) {
			DISTANCE_EXTRA[i] = i < 4 ? 0 : (i - 2) >> 1;
			DISTANCE_BASE[i] = base;
			base += 1 << DISTANCE_EXTRA[i];
		}
	}

	private byte input[];

	/**
	 * inputUsed counts every byte decode consumed, including the wrapper header and trailer.
	 */
	private int inputOffset, inputLength, inputUsed;

	private int mode, level = 6;

	private byte out[];

	private int outLength;

	/**
	 * Output bits collect least significant first; after writeBits returns, fewer than 8 are left
	 * pending.
	 */
	private long bitBuffer;

	private int bitCount;

	/**
	 * head maps a 15-bit hash of three bytes to the latest position with that hash, and prev links
	 * each position (mod 32768) to the earlier one. inserted is the next position still to be
	 * hashed, and matchDistance is findMatch's second result.
	 */
	private int head[], prev[], inserted, matchDistance;

	/**
	 * Pending tokens: a literal has distance 0 and its byte as value, a match its length and
	 * distance. blockStart to tokenEnd is the input span they cover.
	 */
	private int tokenValues[], tokenDistances[], tokens, blockStart, tokenEnd;

	public Codec(Object sink, Object lock) {
	}

	public void setDecodeOption(boolean option) {
	}

	public void setEncodeOption(boolean option) {
	}

	public void setDecodeInput(byte data[], int offset, int length) {
		input = data;
		inputOffset = offset;
		inputLength = length;
	}

	public void setEncodeInput(byte data[], int offset, int length) {
		setDecodeInput(data, offset, length);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Clamps to 0..9, the index range of CHAIN and NICE; for example, 12 becomes 9.
	 */
	public void setLevel(int level) {
		this.level = Math.max(0, Math.min(9, level));
	}

	public int getInputUsed() {
		return inputUsed;
	}

	/**
	 * Both return a copy trimmed to outLength, because out is allocated larger than the data.
	 */
	public byte[] getDecoded() {
		return Arrays.copyOf(out, outLength);
	}

	public byte[] getEncoded() {
		return Arrays.copyOf(out, outLength);
	}

	public static byte[] compress(int mode, int level, byte data[], int offset, int length) {
		Codec codec = new Codec(null, null);
		codec.setMode(mode);
		codec.setLevel(level);
		codec.setEncodeInput(data, offset, length);
		codec.encode();
		return codec.getEncoded();
	}

	public static byte[] decompress(int mode, byte data[], int offset, int length) throws DecodeException {
		Codec codec = new Codec(null, null);
		codec.setMode(mode);
		codec.setDecodeInput(data, offset, length);
		codec.decode();
		return codec.getDecoded();
	}

	static byte[] encodeBytes(byte data[], boolean option) {
		// Raw deflate (mode 0) at level 6.
		return compress(0, 6, data, 0, data.length);
	}

	public void decode() throws DecodeException {
		try {
			int p = inputOffset;
			// The zlib header needs method 8, a window of at most 32K, CMF*256+FLG divisible by
			// 31, and no preset dictionary (bit 0x20). For example, 78 9C passes because 0x789C =
			// 31 * 996.
			if (mode == 1) {
				int cmf = byteAt(p), flags = byteAt(p + 1);
				if ((cmf & 0x0f) != 8 || cmf >> 4 > 7 || ((cmf << 8) | flags) % 31 != 0 || (flags & 0x20) != 0)
					throw invalid();
				p += 2;
			} else if (mode == 2) {
				// For gzip the magic bytes and method 8 are checked. After the fixed 10 bytes,
				// FEXTRA is skipped by its length, FNAME and FCOMMENT (flags 8 and 16) up to their
				// zero bytes, and the FHCRC field without checking it.
				if (byteAt(p) != 0x1f || byteAt(p + 1) != 0x8b || byteAt(p + 2) != 8)
					throw invalid();
				int flags = byteAt(p + 3);
				p += 10;
				if ((flags & 4) != 0)
					p += 2 + (byteAt(p) | byteAt(p + 1) << 8);
				for (int flag = 8; flag <= 16; flag <<= 1)
					if ((flags & flag) != 0)
						while (byteAt(p++) != 0)
							;
				if ((flags & 2) != 0)
					p += 2;
			}
			// This is only a first guess at the output size; ensure grows the buffer as inflation
			// needs.
			out = new byte[inputLength + 1024];
			outLength = 0;
			BitInputStream in = new BitInputStream(input, p, Math.max(0, inputOffset + inputLength - p));
			inflate(in);
			// The trailer starts at the byte boundary after the final block.
			in.alignToByte();
			p = in.getPosition();
			if (mode == 1) {
				Adler32 adler = new Adler32();
				adler.update(out, 0, outLength);
				// Adler-32 is stored big-endian while intAt reads little-endian, hence the
				// reverseBytes.
				if (Integer.reverseBytes(intAt(p)) != (int) adler.getValue())
					throw new ZipException(131, "Adler32 mismatch");
				p += 4;
			} else if (mode == 2) {
				CRC32 crc = new CRC32();
				crc.update(out, 0, outLength);
				// The CRC-32 comes first, then ISIZE, both little-endian. Comparing ISIZE with
				// outLength as ints matches its modulo 2^32 meaning.
				if (intAt(p) != (int) crc.getValue() || intAt(p + 4) != outLength)
					throw new ZipException(131, "CRC32 mismatch");
				p += 8;
			}
			// Callers such as GzipEngine use this count to move past the member to whatever
			// follows it.
			inputUsed = p - inputOffset;
		} catch (DecodeException e) {
			throw e;
		} catch (RuntimeException e) {
			throw invalid();
		}
	}

	/**
	 * The bound is the declared input range, not the array's length, so reading past it counts as
	 * truncation.
	 */
	private int byteAt(int p) {
		if (p >= inputOffset + inputLength)
			throw truncated();
		return input[p] & 0xff;
	}

	private int intAt(int p) {
		return byteAt(p) | byteAt(p + 1) << 8 | byteAt(p + 2) << 16 | byteAt(p + 3) << 24;
	}

	private static ZipException invalid() {
		return new ZipException(101, "Invalid deflate data");
	}

	private static ZipException truncated() {
		return new ZipException(130, "Unexpected end of data");
	}

	private static int bits(BitInputStream in, int n) {
		int value = in.tryReadBits(n);
		if (value < 0)
			throw truncated();
		return value;
	}

	/**
	 * A negative result means the bits ran out. A symbol read without consuming any bits is
	 * rejected as invalid data.
	 */
	private static int symbol(BitInputStream in, HuffmanTable table) {
		int available = in.getBitsAvailable();
		int symbol = table.decode(in);
		if (symbol < 0)
			throw truncated();
		if (in.getBitsAvailable() == available)
			throw invalid();
		return symbol;
	}

	private void inflate(BitInputStream in) {
		int header;
		do {
			// Bit 0 is BFINAL and bits 1-2 the block type: 0 stored, 1 fixed, 2 dynamic, 3
			// rejected. Blocks are read until one has BFINAL set.
			header = bits(in, 3);
			if (header >> 1 == 0) {
				in.alignToByte();
				int length = bits(in, 16);
				// LEN is followed by NLEN, its ones' complement; for example, LEN 0x0005 needs
				// NLEN 0xFFFA.
				if ((bits(in, 16) ^ length) != 0xffff)
					throw invalid();
				int p = in.getPosition();
				if (length > inputOffset + inputLength - p)
					throw truncated();
				// Stored bytes are copied straight from input, then the bit reader restarts just
				// after them.
				append(input, p, length);
				in.setPosition(p + length);
			} else if (header >> 1 == 1) {
				inflateBlock(in, FIXED_LITERALS, FIXED_DISTANCES);
			} else if (header >> 1 == 2) {
				InflaterBlock block = new InflaterBlock();
				block.readHeader(in);
				inflateBlock(in, block.getLiteralTree(), block.getDistanceTree());
			} else {
				throw invalid();
			}
		} while ((header & 1) == 0);
	}

	private void inflateBlock(BitInputStream in, HuffmanTable literals, HuffmanTable distances) {
		for (int value; (value = symbol(in, literals)) != 256;) {
			if (value < 256) {
				ensure(1);
				out[outLength++] = (byte) value;
				continue;
			}
			// Symbols 257-285 map to length codes 0-28. For example, symbol 266 is code 9: base 13
			// plus one extra bit, so 13 or 14.
			value -= 257;
			int length = LENGTH_BASE[value] + bits(in, LENGTH_EXTRA[value]);
			int code = symbol(in, distances);
			int distance = DISTANCE_BASE[code] + bits(in, DISTANCE_EXTRA[code]);
			// The distance may not reach before the start of this output, since there is no preset
			// dictionary.
			if (distance > outLength)
				throw invalid();
			ensure(length);
			// Bytes are copied one at a time so that an overlapping match repeats fresh output.
			// For example, distance 1 and length 4 after "a" writes "aaaa".
			for (int i = 0; i < length; i++, outLength++)
				out[outLength] = out[outLength - distance];
		}
	}

	private void ensure(int n) {
		// Grows to double the size, or to exactly the need when one request exceeds double.
		if (outLength + n > out.length)
			out = Arrays.copyOf(out, Math.max(out.length * 2, outLength + n));
	}

	private void append(byte data[], int offset, int length) {
		ensure(length);
		ArrayUtil.copy(data, offset, out, outLength, length);
		outLength += length;
	}

	public void encode() {
		out = new byte[inputLength / 2 + 1024];
		outLength = 0;
		bitBuffer = 0;
		bitCount = 0;
		if (mode == 1) {
			// FLEVEL in bits 6-7 of FLG reflects the level, and FCHECK makes 0x78 FLG a multiple
			// of 31. For level 6, flags is 0x80 and 0x7880 % 31 = 3, so FLG = 0x80 + 28 = 0x9C.
			int flags = (level < 2 ? 0 : level < 6 ? 1 : level == 6 ? 2 : 3) << 6;
			writeBits(0x78 | (flags + 31 - (0x7800 | flags) % 31) << 8, 16);
		} else if (mode == 2) {
			// Written little-endian as 1f 8b 08 00, then a zero MTIME, XFL 0 and OS 255.
			// GzipEngine later patches the flags and MTIME.
			writeBits(0x00088b1f, 32);
			writeBits(0, 32);
			writeBits(0xff00, 16);
		}
		if (level == 0)
			store(inputOffset, inputOffset + inputLength, true);
		else
			deflate();
		// Zero padding fills the last partial byte so that the trailer is byte aligned.
		if (bitCount > 0)
			writeBits(0, 8 - bitCount);
		if (mode == 1) {
			Adler32 adler = new Adler32();
			adler.update(input, inputOffset, inputLength);
			// writeBits emits little-endian, but Adler-32 belongs in big-endian order.
			writeBits(Integer.reverseBytes((int) adler.getValue()), 32);
		} else if (mode == 2) {
			CRC32 crc = new CRC32();
			crc.update(input, inputOffset, inputLength);
			writeBits((int) crc.getValue(), 32);
			writeBits(inputLength, 32);
		}
	}

	private void writeBits(int value, int n) {
		// The value is widened without sign so that n can be 32. Fewer than 8 pending bits plus 32
		// always fit in the long.
		bitBuffer |= (value & 0xffffffffL) << bitCount;
		bitCount += n;
		for (; bitCount >= 8; bitCount -= 8) {
			ensure(1);
			out[outLength++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
		}
	}

	/**
	 * Splits the data into stored blocks of at most 65535 bytes, the LEN limit, and marks only the
	 * block that reaches "to" as final. For example, 70000 bytes become 65535 and 4465. Empty
	 * input still writes one empty block, so the stream stays valid.
	 */
	private void store(int from, int to, boolean last) {
		do {
			int n = Math.min(to - from, 65535);
			writeBits(last && from + n == to ? 1 : 0, 3);
			if (bitCount > 0)
				writeBits(0, 8 - bitCount);
			// LEN goes in the low 16 bits and NLEN, its complement, in the high 16 bits.
			writeBits(n | ~n << 16, 32);
			append(input, from, n);
			from += n;
		} while (from < to);
	}

	private void deflate() {
		int end = inputOffset + inputLength, nice = NICE[level];
		// Integer.MIN_VALUE marks an empty bucket; it always fails the cur > limit test, so empty
		// chains end at once.
		head = new int[1 << 15];
		prev = new int[1 << 15];
		Arrays.fill(head, Integer.MIN_VALUE);
		tokenValues = new int[BLOCK_TOKENS];
		tokenDistances = new int[BLOCK_TOKENS];
		tokens = 0;
		inserted = blockStart = tokenEnd = inputOffset;
		int pos = inputOffset, length = 0, distance = 0;
		boolean pending = false;
		while (pos < end) {
			if (!pending) {
				length = findMatch(pos, end);
				distance = matchDistance;
			}
			pending = false;
			// From level 4, if a match one byte later is longer, the current byte becomes a
			// literal and the later match is kept. That kept match is not searched again, but it
			// can be deferred once more.
			if (length > 0 && level >= 4 && length < nice) {
				int next = findMatch(pos + 1, end);
				if (next > length) {
					addToken(input[pos++] & 0xff, 0);
					length = next;
					distance = matchDistance;
					pending = true;
					continue;
				}
			}
			if (length > 0) {
				addToken(length, distance);
				pos += length;
			} else {
				addToken(input[pos++] & 0xff, 0);
			}
		}
		flushBlock(true);
	}

	private int hash(int p) {
		// A 15-bit hash of the three bytes at p; callers ensure p + 3 <= end.
		return ((input[p] & 0xff) << 10 ^ (input[p + 1] & 0xff) << 5 ^ input[p + 2] & 0xff) & 0x7fff;
	}

	// Length (0 if under 3) of the longest earlier match at pos; its distance goes to matchDistance.
	private int findMatch(int pos, int end) {
		// Every position skipped since the last call is hashed, including those inside emitted
		// matches, as long as three bytes remain.
		for (; inserted < pos; inserted++)
			if (inserted + 3 <= end) {
				int h = hash(inserted);
				prev[inserted & 0x7fff] = head[h];
				head[h] = inserted;
			}
		if (pos + 3 > end)
			return 0;
		byte data[] = input;
		// best starts at 2 so that only matches of 3 or more count. limit keeps distances within
		// 32768, and chain caps the candidates tried at this level.
		int best = 2, max = Math.min(258, end - pos), limit = pos - 32768, chain = CHAIN[level];
		for (int cur = head[hash(pos)]; cur > limit && chain-- > 0; cur = prev[cur & 0x7fff]) {
			// A candidate can beat best only if it also matches at offset best, so others are
			// rejected without a full compare.
			if (data[cur + best] != data[pos + best])
				continue;
			int n = 0;
			while (n < max && data[cur + n] == data[pos + n])
				n++;
			if (n > best) {
				best = n;
				matchDistance = pos - cur;
				if (n >= NICE[level] || n == max)
					break;
			}
		}
		return best > 2 ? best : 0;
	}

	private void addToken(int value, int distance) {
		tokenValues[tokens] = value;
		tokenDistances[tokens++] = distance;
		// tokenEnd moves one byte for a literal and the match length for a match. A full buffer
		// flushes a non-final block.
		tokenEnd += distance == 0 ? 1 : value;
		if (tokens == BLOCK_TOKENS)
			flushBlock(false);
	}

	private static int lengthCode(int length) {
		// For length 20: l is 17 and its top bit index is 4, so the code is 4*3 + ((17 >> 2) & 3)
		// = 12, whose base 19 covers 19..22.
		int l = length - 3, bits = 31 - Integer.numberOfLeadingZeros(l);
		return length == 258 ? 28 : l < 8 ? l : 4 * (bits - 1) + ((l >> (bits - 2)) & 3);
	}

	private static int distanceCode(int distance) {
		// For distance 7: d is 6 with top bit index 2, so the code is 2*2 + ((6 >> 1) & 1) = 5,
		// base 7 with 1 extra bit.
		int d = distance - 1, bits = 31 - Integer.numberOfLeadingZeros(d);
		return d < 4 ? d : 2 * bits + ((d >> (bits - 1)) & 1);
	}

	// Writes the tokens since blockStart as one dynamic Huffman block, or as stored blocks when that is shorter.
	private void flushBlock(boolean last) {
		short literalFrequencies[] = new short[286], distanceFrequencies[] = new short[30];
		for (int i = 0; i < tokens; i++)
			if (tokenDistances[i] == 0) {
				literalFrequencies[tokenValues[i]]++;
			} else {
				literalFrequencies[257 + lengthCode(tokenValues[i])]++;
				distanceFrequencies[distanceCode(tokenDistances[i])]++;
			}
		// The end-of-block symbol is counted once, so it always gets a code.
		literalFrequencies[256]++;
		byte literalLengths[] = codeLengths(literalFrequencies, 15), distanceLengths[] = codeLengths(distanceFrequencies, 15);
		int literalCount = 286, distanceCount = 30;
		// Unused codes at the end are trimmed. This still leaves at least 257 literal codes,
		// because 256 is used, and at least one distance code, because codeLengths gives two or
		// more symbols a length.
		while (literalLengths[literalCount - 1] == 0)
			literalCount--;
		while (distanceLengths[distanceCount - 1] == 0)
			distanceCount--;
		byte lengths[] = new byte[literalCount + distanceCount];
		System.arraycopy(literalLengths, 0, lengths, 0, literalCount);
		System.arraycopy(distanceLengths, 0, lengths, literalCount, distanceCount);
		int runs[] = new int[lengths.length], runCount = 0;
		short codeLengthFrequencies[] = new short[19];
		// Runs are coded as 16 (repeat the previous length), 17 (3-10 zeros) or 18 (11-138 zeros),
		// with the symbol in the low 5 bits and the extra-bit value above. A non-zero run writes
		// the length once, then 16 for the n-1 repeats. For example, twelve zeros give 18 | 1 <<
		// 5.
		for (int i = 0, n; i < lengths.length; i += n) {
			int value = lengths[i];
			for (n = 1; i + n < lengths.length && lengths[i + n] == value && n < (value == 0 ? 138 : 7);)
				n++;
			if (value == 0 && n >= 3) {
				runs[runCount++] = n >= 11 ? 18 | (n - 11) << 5 : 17 | (n - 3) << 5;
			} else if (value != 0 && n >= 4) {
				runs[runCount++] = value;
				runs[runCount++] = 16 | (n - 4) << 5;
			} else {
				runs[runCount++] = value;
				n = 1;
			}
		}
		for (int i = 0; i < runCount; i++)
			codeLengthFrequencies[runs[i] & 31]++;
		byte codeLengthLengths[] = codeLengths(codeLengthFrequencies, 7);
		int codeLengthCount = 19;
		// Unused code-length codes at the end of ORDER are dropped, down to the 4 that HCLEN
		// requires.
		while (codeLengthCount > 4 && codeLengthLengths[ORDER[codeLengthCount - 1]] == 0)
			codeLengthCount--;
		// The dynamic size in bits: 17 for the header fields, 3 per code-length length, the coded
		// runs, then every literal, length and distance with its extra bits.
		long size = 17 + 3 * codeLengthCount;
		for (int i = 0; i < runCount; i++) {
			int s = runs[i] & 31;
			size += codeLengthLengths[s] + (s >= 16 ? CODE_LENGTH_EXTRA[s - 16] : 0);
		}
		for (int i = 0; i < 286; i++)
			size += literalFrequencies[i] * (literalLengths[i] + (i > 256 ? LENGTH_EXTRA[i - 257] : 0));
		for (int i = 0; i < 30; i++)
			size += distanceFrequencies[i] * (distanceLengths[i] + DISTANCE_EXTRA[i]);
		int bytes = tokenEnd - blockStart;
		// The stored cost is the bytes plus 5 header bytes per 65535-byte block, in bits. It wins
		// whenever it is not larger than the dynamic estimate.
		if ((bytes + 5L * (bytes / 65535 + 1)) * 8 <= size) {
			store(blockStart, tokenEnd, last);
		} else {
			// BFINAL plus type 2: 5 for the final block, 4 otherwise.
			writeBits(last ? 5 : 4, 3);
			writeBits(literalCount - 257, 5);
			writeBits(distanceCount - 1, 5);
			writeBits(codeLengthCount - 4, 4);
			for (int i = 0; i < codeLengthCount; i++)
				writeBits(codeLengthLengths[ORDER[i]], 3);
			int codeLengthCodes[] = codes(codeLengthLengths);
			for (int i = 0; i < runCount; i++) {
				int s = runs[i] & 31;
				writeBits(codeLengthCodes[s], codeLengthLengths[s]);
				if (s >= 16)
					writeBits(runs[i] >> 5, CODE_LENGTH_EXTRA[s - 16]);
			}
			int literalCodes[] = codes(literalLengths), distanceCodes[] = codes(distanceLengths);
			for (int i = 0; i < tokens; i++) {
				int value = tokenValues[i], distance = tokenDistances[i];
				if (distance == 0) {
					writeBits(literalCodes[value], literalLengths[value]);
					continue;
				}
				int code = lengthCode(value);
				writeBits(literalCodes[257 + code], literalLengths[257 + code]);
				writeBits(value - LENGTH_BASE[code], LENGTH_EXTRA[code]);
				code = distanceCode(distance);
				writeBits(distanceCodes[code], distanceLengths[code]);
				writeBits(distance - DISTANCE_BASE[code], DISTANCE_EXTRA[code]);
			}
			writeBits(literalCodes[256], literalLengths[256]);
		}
		// The next block starts where these tokens ended, and the token buffer is reused.
		blockStart = tokenEnd;
		tokens = 0;
	}

	// Huffman code lengths of at most limit bits; halves the frequencies until the tree is shallow enough.
	private static byte[] codeLengths(short frequencies[], int limit) throws ZipException {
		short f[] = frequencies.clone();
		int used = 0;
		for (int i = 0; i < f.length; i++)
			if (f[i] != 0)
				used++;
		// If fewer than two symbols are used, the first unused ones get weight 1. The tree then
		// has two leaves, so every used symbol gets a code of length at least 1.
		for (int i = 0; used < 2; i++)
			if (f[i] == 0) {
				f[i] = 1;
				used++;
			}
		byte lengths[] = new byte[f.length];
		for (;;) {
			MinHeap heap = new MinHeap(f, f.length);
			while (heap.size > 1) {
				HuffmanNode a = heap.extractMin(), b = heap.extractMin();
				HuffmanNode node = new HuffmanNode(a.weight + b.weight, -1);
				node.left = a;
				node.right = b;
				heap.insert(node);
			}
			if (depth(heap.extractMin(), 0, lengths) <= limit)
				return lengths;
			for (int i = 0; i < f.length; i++)
				if (f[i] != 0)
					f[i] = (short) (f[i] >> 1 | 1);
		}
	}

	private static int depth(HuffmanNode node, int depth, byte lengths[]) {
		// A leaf's depth becomes its code length, and the maximum depth is returned. Internal
		// nodes built in codeLengths have symbol -1 and two children.
		if (node.left == null) {
			lengths[node.symbol] = (byte) depth;
			return depth;
		}
		return Math.max(depth(node.left, depth + 1, lengths), depth(node.right, depth + 1, lengths));
	}

	// Canonical codes, bit-reversed for writing least significant bit first.
	private static int[] codes(byte lengths[]) {
		int count[] = new int[16], next[] = new int[16], codes[] = new int[lengths.length];
		for (int i = 0; i < lengths.length; i++)
			count[lengths[i]]++;
		// Unused symbols (length 0) must not take part in code assignment.
		count[0] = 0;
		for (int bits = 1, code = 0; bits < 16; bits++)
			next[bits] = code = (code + count[bits - 1]) << 1;
		for (int i = 0; i < lengths.length; i++)
			if (lengths[i] != 0)
				codes[i] = BitReverser.reverse(next[lengths[i]]++ << (16 - lengths[i]));
		return codes;
	}
}
