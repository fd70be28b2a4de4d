/*
 * Computes a SHA-256 digest incrementally. update copies bytes into a 64-byte buffer, compresses
 * each full block into the eight-word state, and counts message bits in two int words. digest pads
 * the last block with that bit count, then writes the state out big-endian as 32 bytes. The
 * finished flag stops a second padding until reset restores the initial words, the counters and
 * the flags.
 */
package PrinoLia;

public class Sha256 extends HashAlgorithm {

    public static final int[] roundConstants = new int[]{};
    private int[] hashState = new int[8];

    private int bufferPos = 0;

    private byte[] buffer = new byte[64];

    private int bitCountHigh = 0;

    private int bitCountLow = 0;


    private boolean finished = false;

    private boolean overflowed = false;

    public Sha256() {
        super();
        this.hashSize = 256;
        try {
            reset();
        } catch (Exception ignored) {
        }
    }


    public void reset() throws HashException {
        bufferPos = 0;
        bitCountHigh = 0;
        bitCountLow = 0;
        // The fixed SHA-256 initial chaining words, so hashing starts over from an empty message.
        hashState[0] = 1779033703;
        hashState[1] = -1150833019;
        hashState[2] = 1013904242;
        hashState[3] = -1521486534;
        hashState[4] = 1359893119;
        hashState[5] = -1694144372;
        hashState[6] = 528734635;
        hashState[7] = 1541459225;
        finished = false;
        overflowed = false;
    }

    private int rotateRight(int x, int n) {
        // Shift binds more loosely than minus, so the left shift is by 32 - n, which is meaningful
        // for n from 1 to 31.
        return x >>> n | x << 32 - n;
    }

    protected byte[] digest() {
        // Only the first call pads and compresses; the buffer and counters are then wiped, and
        // later calls just encode the same state again.
        if (!finished) {
            padMessage();
            for (int i = 0; i < buffer.length; buffer[i++] = 0) {
            }
            bitCountLow = 0;
            bitCountHigh = 0;
            finished = true;
        }
        hashValue = new byte[32];
        // Big-endian output of the eight state words.
        for (int i = 0; i < hashValue.length; i++) {
            // Byte i comes from word i / 4, most significant byte first: i = 5 takes word 1
            // shifted right by 16.
            hashValue[i] = (byte) (hashState[i >>> 2] >>> 8 * (3 - (i & 3)));
        }
        return hashValue;
    }

    protected void update(byte[] data, int offset, int len) {
        if (data == null)
            throw new NullArgumentException(nullInputMessage);

        for (; len > 0 && !overflowed; ) {
            len--;
            buffer[bufferPos++] = data[offset++];
            // bitCountLow wraps to exactly 0 after 2^29 bytes (2^32 bits) and carries into
            // bitCountHigh. When that word wraps too, overflowed ends the loop and the remaining
            // bytes are not absorbed.
            bitCountLow += 8;
            if (bitCountLow == 0) {
                bitCountHigh++;
                if (bitCountHigh == 0)
                    overflowed = true;
            }
            if (bufferPos == 64)
                processBlock();
        }
    }


    private void processBlock() {
        int[] words = new int[64];
        for (int i = 0; i < 16; i++) {
            // Bytes are sign-extended when promoted to int, so each shift is masked: byte -1
            // shifted by 16 is 0xFFFF0000 before masking and 0x00FF0000 after.
            words[i] = buffer[i * 4] << 24 & -16777216;
            words[i] |= buffer[i * 4 + 1] << 16 & 0xff0000;
            words[i] |= buffer[i * 4 + 2] << 8 & 0xff00;
            words[i] |= buffer[i * 4 + 3] & 0xff;
        }

        // Extends the 16 message words into the 64-word schedule, each new word built from four
        // earlier ones.
        for (int i = 16; i < 64; i++) {
            int sigma0 = rotateRight(words[i - 15], 7) ^ rotateRight(words[i - 15], 18) ^ words[i - 15] >>> 3;
            int sigma1 = rotateRight(words[i - 2], 17) ^ rotateRight(words[i - 2], 19) ^ words[i - 2] >>> 10;
            words[i] = words[i - 16] + sigma0 + words[i - 7] + sigma1;
        }

        int a = hashState[0];
        int b = hashState[1];
        int c = hashState[2];
        int d = hashState[3];
        int e = hashState[4];
        int f = hashState[5];
        int g = hashState[6];
        int h = hashState[7];

        for (int i = 0; i < 64; i++) {
            int sum0 = rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22);
            int maj = a & b ^ a & c ^ b & c;
            int t2 = sum0 + maj;
            int sum1 = rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25);
            int ch = e & f ^ ~e & g;
            int t1 = h + sum1 + ch + roundConstants[i] + words[i];
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }

        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        hashState[5] += f;
        hashState[6] += g;
        hashState[7] += h;
        // Resetting bufferPos here lets update and padMessage refill the buffer from the start.
        bufferPos = 0;
    }

    private void padMessage() {
        // The 0x80 marker plus the 8-byte length needs 9 bytes, so from position 56 on they no
        // longer fit. At 60, for example, the marker goes to 60, zeros fill 61 to 63, the block is
        // compressed, and bytes 0 to 55 of a new block are zeroed.
        if (bufferPos > 55) {
            // No room for the length in this block: finish it and pad a fresh one.
            for (buffer[bufferPos++] = -128; bufferPos < 64; buffer[bufferPos++] = 0) {
            }
            processBlock();
            while (bufferPos < 56)
                buffer[bufferPos++] = 0;
        } else {
            for (buffer[bufferPos++] = -128; bufferPos < 56; ) {
                buffer[bufferPos++] = 0;
            }
        }

        // The 64-bit bit count fills the last eight bytes, high word first and each word most
        // significant byte first.
        buffer[56] = (byte) (bitCountHigh >>> 24);
        buffer[57] = (byte) (bitCountHigh >>> 16);
        buffer[58] = (byte) (bitCountHigh >>> 8);
        buffer[59] = (byte) bitCountHigh;
        buffer[60] = (byte) (bitCountLow >>> 24);
        buffer[61] = (byte) (bitCountLow >>> 16);
        buffer[62] = (byte) (bitCountLow >>> 8);
        buffer[63] = (byte) bitCountLow;
        processBlock();
    }

    private static final String nullInputMessage = "";
}
