/*
 * An unchecked exception that carries a numeric code with its message. The cause-only constructor
 * takes the cause's message and leaves the code 0.
 */
package PrinoLia;

public class DecodeException extends RuntimeException {

	public static int mode;

	private int code;

	public DecodeException(Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
	}

	public DecodeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DecodeException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
