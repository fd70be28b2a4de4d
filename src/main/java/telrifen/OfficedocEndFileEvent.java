/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocEndFileEvent extends EventObject {

  public int index = 0;
  OfficedocEndFileEvent(Object source) {
    super(source);
  }

}
