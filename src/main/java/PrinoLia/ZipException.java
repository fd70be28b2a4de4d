package PrinoLia;

/**
 * Decode failure type that passes its numeric code and message unchanged to DecodeException.
 */
public class ZipException extends DecodeException {

	public ZipException(int code, String message) {
		super(code, message);
	}
}
