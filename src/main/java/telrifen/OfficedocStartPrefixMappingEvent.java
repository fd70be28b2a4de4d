/*
 * Event pairing a prefix with a URI, both public fields, built only by package classes.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocStartPrefixMappingEvent extends EventObject {

  public String prefix = null;
  public String URI = null;
  OfficedocStartPrefixMappingEvent(Object source) {
    super(source);
  }

}
