/*
 * Event carrying a file index and a skip flag, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class Bzip2BeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  Bzip2BeginFileEvent(Object source) {
    super(source);
  }

}
