/*
 * OfficedocEngine fires begin, progress and end around each part it reads or writes, SAX-style
 * events while parsing a part with events on, and an error for each failure it meets. The value
 * array of fireEvalEntity carries replacement text back to the engine.
 */
package PrinoLia;

public interface OfficedocEventSink {

	void fireBeginFile(int index, boolean skip[]);

	void fireCharacters(byte text[]);

	void fireComment(String text);

	void fireEndElement(String namespace, String element, String QName, boolean isEmpty);

	void fireEndFile(int index);

	void fireEndPrefixMapping(String prefix);

	void fireError(int errorCode, String description);

	void fireEvalEntity(String entity, String value[]);

	void fireIgnorableWhitespace(String text);

	void fireMeta(String text);

	void fireOverwrite(String filename[], boolean overwrite[]);

	void firePI(String text);

	void fireProgress(byte data[], String filename, long bytesProcessed, int percentProcessed);

	void fireSpecialSection(String sectionId, String text);

	void fireStartElement(String namespace, String element, String QName, boolean isEmpty);

	void fireStartPrefixMapping(String prefix, String URI);
}
