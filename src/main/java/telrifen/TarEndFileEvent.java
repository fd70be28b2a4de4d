/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class TarEndFileEvent extends EventObject {

  public int index = 0;
  TarEndFileEvent(Object source) {
    super(source);
  }

}
