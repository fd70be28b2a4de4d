/*
 * Event carrying a section id and its text, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocSpecialSectionEvent extends EventObject {

  public String sectionId = null;
  public String text = null;
  OfficedocSpecialSectionEvent(Object source) {
    super(source);
  }

}
