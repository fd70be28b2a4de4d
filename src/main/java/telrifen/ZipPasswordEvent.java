/*
 * Event pairing a file index with a password field that starts null.
 */
package telrifen;

import java.util.EventObject;

public class ZipPasswordEvent extends EventObject {

  public int index = 0;
  public String password = null;
  ZipPasswordEvent(Object source) {
    super(source);
  }

}
