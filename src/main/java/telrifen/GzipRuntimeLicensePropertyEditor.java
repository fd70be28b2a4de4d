/*
 * Supplies a property editor whose text form is a machine key: getAsText asks RuntimeKeyChecker
 * for a key tied to a lazily loaded class, stores it as the value, then returns the base class's
 * text for it.
 */
package telrifen;

import PrinoLia.PropertyEditorBase;
import PrinoLia.RuntimeKeyChecker;

public class GzipRuntimeLicensePropertyEditor extends PropertyEditorBase {
  private static final String lookupName = "".intern();
  static Class keyClass = null;

  /**
   * getAsText - Sets the machine key as the property value and
   *   returns it as text.
   */
  public String getAsText() {
    try {
      // The class is resolved once and cached in the static keyClass. An Exception from the check
      // leaves the previous value in place, but the NoClassDefFoundError from a failed lookup is
      // an Error and is not caught here.
      String k = RuntimeKeyChecker.checkMachineKey(32, keyClass == null ? (keyClass = loadKeyClass(lookupName)) : keyClass, new int[1]);
      setValue(k);
    }
    catch (Exception e) { }
    return super.getAsText();
  }

  static Class loadKeyClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

}
