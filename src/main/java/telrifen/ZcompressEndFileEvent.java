/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class ZcompressEndFileEvent extends EventObject {

  public int index = 0;
  ZcompressEndFileEvent(Object source) {
    super(source);
  }

}
