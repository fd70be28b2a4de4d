/*
 * Event carrying a file index and a skip flag that starts false, both public.
 */
package telrifen;

import java.util.EventObject;

public class ZcompressBeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  ZcompressBeginFileEvent(Object source) {
    super(source);
  }

}
