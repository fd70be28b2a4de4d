package PrinoLia;

/*
 * Canonical Huffman decoding table as used by Deflate, stored as a two level
 * lookup table indexed by bit-reversed codes.
 */
class HuffmanTable {
  private short[] table;

  static HuffmanTable fixedLiteralTable() {
try {    byte[] lengths = new byte[288];
    for (int i = 0; i < 144; ++i) {
      lengths[i] = 8;
    }
    for (int i = 144; i < 256; ++i) {
      lengths[i] = 9;
    }
    for (int i = 256; i < 280; ++i) {
      lengths[i] = 7;
    }
    for (int i = 280; i < 288; ++i) {
      lengths[i] = 8;
    }
    return new HuffmanTable(lengths);} catch (DecodeException ex) {
if (ex.getCode() == 101) {
      return null;
    }
    else {
      throw ex;
    }}
  }

  static HuffmanTable fixedDistanceTable() {
try {    byte[] lengths = new byte[32];
    for (int i = 0; i < 32; ++i) {
      lengths[i] = 5;
    }
    return new HuffmanTable(lengths);} catch (DecodeException ex) {
if (ex.getCode() == 101) {
      return null;
    }
    else {
      throw ex;
    }}
  }

  /**
   * The lengths (in bits) of the codes each symbol in the alphabet is
   * represented by. A Huffman table is built from this array.
   * @param lengths an array of bit lengths for each symbol
   * @throws DecodeException if any of the lengths were invalid
   */
  HuffmanTable(byte[] lengths) throws DecodeException {
    int[] lengthCount = new int[16];
    for (int i = 0; i < lengthCount.length; ++i) {
      lengthCount[i] = 0;
    }
    int[] nextCode = new int[16];
    for (int i = 0; i < nextCode.length; ++i) {
      nextCode[i] = 0;
    }

    // count how many symbols require each code length
    for (int i = 0; i < lengths.length; ++i) {
      if (lengths[i] > 0) {
        ++lengthCount[lengths[i]];
      }
    }

    // compute the first code of each length and the size of the secondary tables
    int codeLengthSum = 0;
    int tableSize = 1 << 9; // at least 2 ^ 9 = 512 table entries
    for (int bits = 1; bits < 16; ++bits) {
      nextCode[bits] = codeLengthSum;
      codeLengthSum += lengthCount[bits] << 16 - bits;
      if (bits >= 10) {
        tableSize += ((codeLengthSum & 0x1FF80) - // end of range
          (nextCode[bits] & 0x1FF80)) // start of range
          >> 16 - bits;
      }
    }
    if ((codeLengthSum & 0x7FFF) != 0) {
      throw new DecodeException(101, errorMessage);
    }
    table = new short[tableSize];

    int mask = 1 << 9;

    // copy pair info into table as a two level table. each long symbol code
    // (bit length over 9) is replaced by a 'prefix' entry pointing to the
    // start of an extension table.
    int extraTable = mask;
    for (int length = 16 - 1; length >= 10; --length) {
      int rangeEnd = codeLengthSum & 0x1FF80;
      codeLengthSum -= lengthCount[length] << 16 - length;
      int rangeStart = codeLengthSum & 0x1FF80;
      for (int code = rangeStart; code < rangeEnd; code += 1 << (16 - 9)) {
        table[BitReverser.reverse(code)] = (short)
          ((-extraTable << 4) | length);
        extraTable += 1 << (length - 9);
      }
    }

    // fill in the entries of each symbol, repeated for every index whose
    // low bits match the symbol's reversed code
    for (int i = 0; i < lengths.length; ++i) {
      final int length = lengths[i];
      if (length == 0) {
        continue;
      }
      int value = nextCode[length];
      int e = BitReverser.reverse(value);
      if (length <= 9) {
        // entries are simply at the code value
        do {
          table[e] = (short) ((i << 4) | length);
          e += 1 << length;
        } while (e < mask);
      }
      else {
        // check for contents of secondary table
        final short s = table[e & (mask - 1)];
        final int subTableEnd = 1 << (s & 0x0F);
        final int subTableOffset = -(s >> 4);
        do {
          table[subTableOffset | (e >> 9)] = (short) ((i << 4) | length);
          e += 1 << length;
        } while (e < subTableEnd);
      }
      nextCode[length] = value + (1 << (16 - length));
    }
  }

  public int decode(BitInputStream in) {
    int bits = in.peekBits(9);
    int rc;
    if (bits >= 0) {
      short s = table[bits]; // lookup code
      if (s >= 0) { // normal table entry
        in.skipBits(s & 0x0F);
        rc = s >> 4;
      }
      else { // secondary table lookup
        int subTableOffset = -(s >> 4);
        bits = in.peekBits(s & 0x0F);
        if (bits >= 0) {
          s = table[subTableOffset | bits >> 9];
          in.skipBits(s & 0x0F);
          rc = s >> 4;
        }
        else {
          // not enough bits left for the full code
          int a = in.getBitsAvailable();
          bits = in.peekBits(a);
          s = table[subTableOffset | bits >> 9];
          if ((s & 0x0F) > a) {
            rc = -1;
          }
          else {
            in.skipBits(s & 0x0F);
            rc = s >> 4;
          }
        }
      }
    }
    else { // fewer than 9 bits left
      int a = in.getBitsAvailable();
      bits = in.peekBits(a);
      short s = table[bits];
      if (s < 0 || (s & 0x0F) > a) {
        rc = -1;
      }
      else {
        in.skipBits(s & 0x0F);
        rc = s >> 4;
      }
    }
    return rc;
  }

  private static final String errorMessage;

  // decodes the XOR-encoded message string
  static {
    String strings = ""; char[] ac = strings.toCharArray();
    for (int i = 0, n = ac.length; i < n; i += 1) {
      ac[i] ^= i % 5 == 0 ? 96 : i % 5 == 1 ? 99 : i % 5 == 2 ? 74 : i % 5 == 3 ? 23 : 47;
    }
    errorMessage = new String(ac).intern();
  }
}
