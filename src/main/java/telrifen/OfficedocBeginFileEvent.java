/*
 * Event carrying a file index and a skip flag that starts false, both public.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocBeginFileEvent extends EventObject {

  public int index = 0;
  public boolean skip = false;
  OfficedocBeginFileEvent(Object source) {
    super(source);
  }

}
