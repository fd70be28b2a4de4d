/*
 * Reads the header of a dynamic-Huffman DEFLATE block from a BitInputStream and turns it into
 * code-length arrays for the literal/length and distance alphabets. readHeader moves a numbered
 * state through the header fields. At state 4 it hands off to decodeCodeLengths, which expands the
 * run-length symbols of the code length alphabet into one combined array. The index, phase and
 * symbol fields are shared by the two methods, so progress is kept between calls. getLiteralTree
 * and getDistanceTree read the two arrays that readHeader splits out at the end.
 */
package PrinoLia;

public class InflaterBlock {


    byte previousLength = 0;

    int state = 0;
    int phase;
    int symbol;
    int index;
    int codeLengthCount;
    private int literalCount;
    private int distanceCount;
    private byte[] literalLengths;
    private byte[] distanceLengths;
    private byte[] allLengths;
    private byte[] codeLengthLengths;
    private HuffmanTable codeLengthTree;
    /**
     * Static, so every constructor call refills the same shared array, always with the same
     * values.
     */
    private static int[] codeLengthOrder = new int[19];

    // Order in which the code length code lengths are stored in the block header.
    public int[] createCodeLengthOrder() {
        int[] b = new int[19];
        b[0] = 16;
        b[1] = 17;
        b[2] = 18;
        b[3] = 0;
        b[4] = 8;
        b[5] = 7;
        b[6] = 9;
        b[7] = 6;
        b[8] = 10;
        b[9] = 5;
        b[10] = 11;
        b[11] = 4;
        b[12] = 12;
        b[13] = 3;
        b[14] = 13;
        b[15] = 2;
        b[16] = 14;
        b[17] = 1;
        b[18] = 15;
        return b;
    }

    public InflaterBlock() {
        codeLengthOrder = createCodeLengthOrder();
        state = 0;
    }

    /**
     * Fills lengths from index onward with symbols decoded through codeLengthTree. Phase 6 means a
     * new symbol must be decoded; phase 7 means symbol is held and its extra bits are still due.
     * It returns false as soon as a read yields -1, keeping phase and symbol as they are, and
     * returns true once every slot is filled.
     */
    boolean decodeCodeLengths(BitInputStream bs, byte[] lengths, HuffmanTable codeLengthTree) throws ArrayIndexOutOfBoundsException {
        for (; index < lengths.length; ) {
            if (phase == 6) {
                symbol = codeLengthTree.decode(bs);
                if (symbol == -1) return false;
                phase = 7;


            }

            switch (symbol) {
                case 18:
                    // Symbol 18 writes a run of 11 to 138 zeros from 7 extra bits, so bits 127
                    // give 138 zeros; n can only be 10 when the read returned -1.
                    int n = 11 + bs.tryReadBits(7);
                    if (n == 10) return false;
                    phase = 6;
                    for (int i = 0; i < n; i++)
                        lengths[index++] = 0;
                    continue;


                case 17:
                    // Symbol 17 writes 3 to 10 zeros from 3 extra bits; m of 2 again means the
                    // read returned -1.
                    int m = 3 + bs.tryReadBits(3);
                    if (m == 2) return false;
                    phase = 6;
                    for (int j = 0; j < m; j++)
                        lengths[index++] = 0;
                    continue;


                case 16:
                    // Symbol 16 repeats the length just written 3 to 6 times from 2 extra bits. At
                    // index 0 the read of lengths[-1] throws, and so does a run that passes the
                    // end of lengths; both end in readHeader's catch.
                    byte previousLength = lengths[index - 1];
                    int k = 3 + bs.tryReadBits(2);
                    if (k == 2) return false;
                    phase = 6;
                    for (int l = 0; l < k; l++) {
                        lengths[index++] = previousLength;

                    }
                    continue;

            }

            // Symbols 0 to 15 are code lengths stored as they are.
            lengths[index++] = (byte) symbol;
            phase = 6;
        }

        return true;
    }

    public void readHeader(BitInputStream bs) throws ZipException {
        try {

            // No case ends with break, so a call starting at state 0 runs through every field, and
            // state marks the case a later call would start from.
            switch (state) {
                case 0:
                    // Five bits give 257 to 288 literal/length codes; for example, 29 gives 286.
                    literalCount = bs.tryReadBits(5) + 257;
                    state = 1;


                case 1:
                    distanceCount = bs.tryReadBits(5) + 1;
                    state = 2;
                    // Both alphabets share one array because decodeCodeLengths fills it in a
                    // single pass, so a repeat run can carry on from literal lengths into distance
                    // lengths.
                    allLengths = new byte[literalCount + distanceCount];


                case 2:
                    codeLengthCount = bs.tryReadBits(4) + 4;
                    codeLengthLengths = new byte[19];
                    index = 0;
                    state = 3;


                case 3:
                    // codeLengthCount is 4 to 19; symbols not reached keep length 0 from the fresh
                    // array.
                    while (index < codeLengthCount) {
                        int bits = bs.tryReadBits(3);
                        if (bits == -1)
                            throw new ZipException(130, messages[1]);
                        codeLengthLengths[codeLengthOrder[index]] = (byte) bits;
                        index++;
                    }
                    codeLengthTree = new HuffmanTable(codeLengthLengths);
                    index = 0;
                    state = 4;
                    phase = 6;


                case 4:
                    if (!decodeCodeLengths(bs, allLengths, codeLengthTree))
                        throw new ZipException(130, messages[1]);
                    literalLengths = new byte[literalCount];
                    distanceLengths = new byte[distanceCount];
                    System.arraycopy(allLengths, 0, literalLengths, 0, literalLengths.length);
                    System.arraycopy(allLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
            }
        } catch (Exception ex) {
            // Any other exception, such as an array index failure from an overlong run, is
            // rethrown as a ZipException.
            if (ex instanceof ZipException)
                throw (ZipException) ex;
            throw new ZipException(101, messages[0]);
        }
    }

    /**
     * Builds a new table on each call from the lengths that readHeader split out at state 4.
     */
    public HuffmanTable getLiteralTree() throws ZipException {
        return new HuffmanTable(literalLengths);
    }

    public HuffmanTable getDistanceTree() throws ZipException {
        return new HuffmanTable(distanceLengths);
    }

    private static final String[] messages = new String[]{
            "",
            ""
    };
}
