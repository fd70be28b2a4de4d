/*
 * Property editor that fills its value from a machine-key check, passing 38 where the Zip editor
 * passes 31. getAsText stores the checker's result with setValue and then returns the base class's
 * text. The checked class is loaded by name once and cached; an Exception from the check is
 * swallowed, leaving the previous value.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.PropertyEditorBase;

/**
 * A property editor for entering the runtime license for the
 * Zipstream component over a form.
 */
public class ZipstreamRuntimeLicensePropertyEditor extends PropertyEditorBase {
  static Class runtimeLicenseClass;
  private static final String runtimeClassName = decode("");
  
  public String getAsText() {
    try {
      setValue(RuntimeKeyChecker.checkMachineKey(
        38,
        (runtimeLicenseClass == null) ?
          runtimeLicenseClass =
            loadClass(runtimeClassName) :
          runtimeLicenseClass,
        new int[1]
      ));
    } catch (Exception e) {
    }
    return super.getAsText();
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // XORs each character with a repeating five-value key
  private static String decode(String data) {
    // Each character is XORed with the key entry picked by its index mod 5; a string longer than
    // five characters reuses the key from the start.
    char[] chars = data.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (char) ((i % 5 == 0) ? 127 :
                          (i % 5 == 1) ? 66 :
                          (i % 5 == 2) ? 77 :
                          (i % 5 == 3) ? 31 : 87);
    }
    return new String(chars).intern();
  }
}
