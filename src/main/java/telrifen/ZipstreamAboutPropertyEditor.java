/*
 * About-box editor that hands the product info and property arrays to a machine-key check. The
 * class used for the check is loaded by name on first use and cached in a static field. Any
 * Exception from the check is discarded, so validateLicense returns without reporting it.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

public class ZipstreamAboutPropertyEditor
    extends AboutPropertyEditor {
  static Class aboutClass;
  private static final String runtimeClassName = decode("");
  
  protected void validateLicense(int[] productInfo,
    String[] properties) {
    try {
      RuntimeKeyChecker.checkMachineKey(
        38,
        (aboutClass == null) ?
          aboutClass =
            loadClass(runtimeClassName) :
          aboutClass,
        productInfo,
        properties,
        false
      );
    } catch (Exception e) {
    }
    return ;
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // An Error like this one is not caught by validateLicense's catch (Exception) and reaches
      // its caller.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // XORs each character with a repeating five-value key
  private static String decode(String data) {
    char[] chars = data.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (char) ((i % 5 == 0) ? 37 :
                          (i % 5 == 1) ? 47 :
                          (i % 5 == 2) ? 39 :
                          (i % 5 == 3) ? 96 : 81);
    }
    return new String(chars).intern();
  }
  
}
