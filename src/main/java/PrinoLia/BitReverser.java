/*
 * Reverses the low 16 bits of a value and drops the higher ones; for example, 0x0001 becomes
 * 0x8000.
 */
package PrinoLia;

class BitReverser {

	static int reverse(int value) {
		return Integer.reverse(value) >>> 16;
	}
}
