/*
 * Interface for components that also receive a password callback; firePassword takes a String
 * array, so an implementation can place a value in it for the caller to read.
 */
package PrinoLia;

public interface ZipEventSink extends ZipComponent {

	void firePassword(int index, String password[]);
}
