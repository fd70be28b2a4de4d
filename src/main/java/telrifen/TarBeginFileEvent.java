/*
 * Event carrying a file index and a skip flag, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class TarBeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  TarBeginFileEvent(Object source) {
    super(source);
  }

}
