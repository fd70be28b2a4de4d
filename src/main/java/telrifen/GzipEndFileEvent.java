/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class GzipEndFileEvent extends EventObject {

  public int index = 0;
  GzipEndFileEvent(Object source) {
    super(source);
  }

}
