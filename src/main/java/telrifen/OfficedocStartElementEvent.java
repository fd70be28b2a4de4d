/*
 * Element event carrying namespace, local name, qualified name and an isEmpty flag, all public.
 */
package telrifen;

import java.util.EventObject;

public class OfficedocStartElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;
  OfficedocStartElementEvent(Object source) {
    super(source);
  }

}
