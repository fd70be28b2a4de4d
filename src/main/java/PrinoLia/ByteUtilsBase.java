/*
 * Holds one shared zero-length byte array for use wherever an empty array is needed.
 */
package PrinoLia;

public class ByteUtilsBase {

	public static final byte EMPTY_BYTES[] = new byte[0];
}
