/*
 * Event carrying one text field; only package classes can construct it.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocIgnorableWhitespaceEvent extends EventObject {

  public String text = null;
  OfficedocIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
