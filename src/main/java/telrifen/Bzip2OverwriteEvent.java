/*
 * Event carrying a filename and an overwrite flag that starts false.
 */
package telrifen;

import java.util.EventObject;

public class Bzip2OverwriteEvent extends EventObject {

  public String filename = null;
  public boolean overwrite = false;
  Bzip2OverwriteEvent(Object source) {
    super(source);
  }

}
