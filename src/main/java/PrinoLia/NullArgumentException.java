/*
 * An IllegalArgumentException subtype that carries only a message.
 */
package PrinoLia;

public class NullArgumentException extends IllegalArgumentException {

	public NullArgumentException(String message) {
		super(message);
	}
}
