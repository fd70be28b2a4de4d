/*
 * Error event with code, description, file index, filename and an ignore flag, all public fields.
 */
package telrifen;

import java.util.EventObject;

public class TarErrorEvent extends EventObject {

  public String description = null;
  public int errorCode = 0;
  public int index = 0;
  public String filename = null;
  public boolean ignore = false;
  TarErrorEvent(Object source) {
    super(source);
  }

}
