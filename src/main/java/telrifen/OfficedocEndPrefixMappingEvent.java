/*
 * Event carrying one prefix string; only package classes can construct it.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocEndPrefixMappingEvent extends EventObject {

  public String prefix = null;
  OfficedocEndPrefixMappingEvent(Object source) {
    super(source);
  }

}
