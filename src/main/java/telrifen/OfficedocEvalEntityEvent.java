/*
 * Event pairing an entity name with a value field, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocEvalEntityEvent extends EventObject {

  public String entity = null;
  public String value = null;
  OfficedocEvalEntityEvent(Object source) {
    super(source);
  }

}
