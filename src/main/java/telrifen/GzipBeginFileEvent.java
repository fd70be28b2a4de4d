/*
 * Event carrying a file index and a skip flag, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class GzipBeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  GzipBeginFileEvent(Object source) {
    super(source);
  }

}
