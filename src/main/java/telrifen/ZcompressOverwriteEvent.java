/*
 * Event carrying a filename and an overwrite flag that starts false.
 */
package telrifen;

import java.util.EventObject;

public class ZcompressOverwriteEvent extends EventObject {

  public String filename = null;
  public boolean overwrite = false;
  ZcompressOverwriteEvent(Object source) {
    super(source);
  }

}
