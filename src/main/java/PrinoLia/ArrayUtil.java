/*
 * A thin wrapper over System.arraycopy, with the same argument order and the same bounds
 * exceptions.
 */
package PrinoLia;

class ArrayUtil {

	static void copy(byte source[], int sourceOffset, byte dest[], int destOffset, int length) {
		System.arraycopy(source, sourceOffset, dest, destOffset, length);
	}
}
