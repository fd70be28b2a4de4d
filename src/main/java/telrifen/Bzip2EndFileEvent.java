/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class Bzip2EndFileEvent extends EventObject {

  public int index = 0;
  Bzip2EndFileEvent(Object source) {
    super(source);
  }

}
