/*
 * Event carrying one text field; only package classes can construct it.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocCommentEvent extends EventObject {

  public String text = null;
  OfficedocCommentEvent(Object source) {
    super(source);
  }

}
