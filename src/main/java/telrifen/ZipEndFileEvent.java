/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class ZipEndFileEvent extends EventObject {

  public int index = 0;
  ZipEndFileEvent(Object source) {
    super(source);
  }

}
