/*
 * Backs the about editor of the Bzip2 component with a license check: validateLicense asks
 * RuntimeKeyChecker for the machine key of a lazily loaded, cached class and fills the caller's
 * arrays. The class name is built in the static block by XORing each character with a five-value
 * cycle.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

/** This class extends an AboutPropertyEditor for the Bzip2 Component. */
public class Bzip2AboutPropertyEditor extends AboutPropertyEditor {

  protected void validateLicense(int[] value, String[] message) {
    // Any Exception is swallowed, so the caller's arrays keep whatever was written before the
    // failure.
    try {
      RuntimeKeyChecker.checkMachineKey(36, 
        cachedClass == null ? cachedClass = loadClass(strings) : cachedClass, 
        value, message, false);
    }
    catch (Exception __ipwex) {
}
  }

  /* package */ static Class cachedClass;

  private static final String strings;

  // decodes the XOR-encoded class name
  static {
    String encoded = ""; char[] ac = encoded.toCharArray();
    for (int i = 0, n = ac.length; i < n; i += 1) {
      ac[i] ^= i % 5 == 0 ? 38 : i % 5 == 1 ? 101 : i % 5 == 2 ? 89 : i % 5 == 3 ? 83 : 87;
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
