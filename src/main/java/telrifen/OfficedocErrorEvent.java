/*
 * Error event carrying a numeric code and a description, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;
  OfficedocErrorEvent(Object source) {
    super(source);
  }

}
