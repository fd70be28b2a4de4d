/*
 * Event carrying one text field; only package classes can construct it.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocPIEvent extends EventObject {

  public String text = null;
  OfficedocPIEvent(Object source) {
    super(source);
  }

}
