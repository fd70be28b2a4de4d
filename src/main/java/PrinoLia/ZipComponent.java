/*
 * Callbacks an engine fires around each entry. The array parameters are mutable, so the receiver
 * can hand a choice back.
 */
package PrinoLia;

public interface ZipComponent {

	void fireBeginFile(int index, boolean skip[]);

	void fireEndFile(int index);

	void fireError(String description, int errorCode, int index, String filename, boolean ignore[]);

	void fireOverwrite(String filename[], boolean overwrite[]);

	void fireProgress(byte data[], String filename, long bytesProcessed, int percentProcessed);
}
