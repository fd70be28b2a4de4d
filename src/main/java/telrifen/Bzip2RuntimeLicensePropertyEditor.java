/*
 * Shows the machine key from RuntimeKeyChecker as this editor's text. The class it checks against
 * is loaded once and cached.
 */
package telrifen;

import PrinoLia.PropertyEditorBase;
import PrinoLia.RuntimeKeyChecker;

/** Runtime license property editor for the Bzip2 Component. */
public class Bzip2RuntimeLicensePropertyEditor extends PropertyEditorBase {
  public String getAsText() {
// Each call refreshes the value before delegating, and if the lookup throws an Exception, the
// previous value is shown.
try {
    setValue(RuntimeKeyChecker.checkMachineKey(36, 
      cachedClass == null ? cachedClass = loadClass(strings) : cachedClass, 
      new int[1]));} catch (Exception __ipwex) {
}
    return super.getAsText();
  }

  /* package */ static Class cachedClass;

  private static final String strings;

  // decodes the XOR-encoded class name
  static {
    String encoded = ""; char[] ac = encoded.toCharArray();
    for (int i = 0, n = ac.length; i < n; i += 1) {
      ac[i] ^= i % 5 == 0 ? 47 : i % 5 == 1 ? 46 : i % 5 == 2 ? 85 : i % 5 == 3 ? 65 : 99;
    }
    strings = new String(ac).intern();
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
