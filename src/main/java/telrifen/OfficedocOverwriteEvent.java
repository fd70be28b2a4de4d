/*
 * Event carrying a filename and an overwrite flag that starts false.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocOverwriteEvent extends EventObject {

  public String filename = null;
  public boolean overwrite = false;
  OfficedocOverwriteEvent(Object source) {
    super(source);
  }

}
