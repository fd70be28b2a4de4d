/*
 * Builds this editor's text by first storing, through setValue, whatever
 * RuntimeKeyChecker.checkMachineKey returns for code 33 and the key class, then returning the
 * inherited text. A failure in that lookup is ignored, so the inherited text comes back either
 * way.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.PropertyEditorBase;

public class JarRuntimeLicensePropertyEditor extends PropertyEditorBase {
  private static final String keyName = unmask("");
  /**
   * Loaded by name on the first getAsText call and reused afterwards.
   */
  static Class keyClass;
  
  public String getAsText() {
    try {
      setValue(RuntimeKeyChecker.checkMachineKey(33, keyClass == null ? (keyClass = loadClass(keyName)) : keyClass, new int[1]));
    } catch (Exception e) {}
    return super.getAsText();
  }
  
  /**
   * Rethrows a missing class as an unchecked NoClassDefFoundError, so callers need no checked
   * handler.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
  
  // Strings are stored XOR-masked with a five-value key repeated over the characters.
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 93;
          break;
        case 1:
          mask = 77;
          break;
        case 2:
          mask = 127;
          break;
        case 3:
          mask = 96;
          break;
        default:
          mask = 63;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
