/*
 * Event carrying the index of a file; package-private constructor.
 */
package telrifen;

import java.util.EventObject;

public class JarEndFileEvent extends EventObject {

  public int index = 0;
  JarEndFileEvent(Object source) {
    super(source);
  }

}
