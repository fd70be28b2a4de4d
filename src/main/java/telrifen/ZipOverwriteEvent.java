/*
 * Event carrying a filename and an overwrite flag that starts false.
 */
package telrifen;

import java.util.EventObject;

public class ZipOverwriteEvent extends EventObject {

  public String filename = null;
  public boolean overwrite = false;
  ZipOverwriteEvent(Object source) {
    super(source);
  }

}
