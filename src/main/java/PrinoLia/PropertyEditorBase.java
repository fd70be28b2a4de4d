/*
 * A PropertyEditorSupport subclass that adds no members of its own.
 */
package PrinoLia;

import java.beans.PropertyEditorSupport;

public class PropertyEditorBase extends PropertyEditorSupport {
}
