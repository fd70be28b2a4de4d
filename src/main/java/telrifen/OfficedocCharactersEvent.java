/*
 * Event holding a byte array of character data, null until assigned.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocCharactersEvent extends EventObject {

  public byte[] text = null;
  OfficedocCharactersEvent(Object source) {
    super(source);
  }

}
