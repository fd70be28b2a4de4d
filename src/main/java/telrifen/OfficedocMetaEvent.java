/*
 * Event carrying one text field; only package classes can construct it.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocMetaEvent extends EventObject {

  public String text = null;
  OfficedocMetaEvent(Object source) {
    super(source);
  }

}
