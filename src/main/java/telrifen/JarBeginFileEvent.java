/*
 * Event carrying a file index and a skip flag, both public and mutable.
 */
package telrifen;

import java.util.EventObject;

public class JarBeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  JarBeginFileEvent(Object source) {
    super(source);
  }

}
