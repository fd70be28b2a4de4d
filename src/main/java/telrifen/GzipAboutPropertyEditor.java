/*
 * Property editor for Gzip's About property that overrides only the license-validation step of
 * AboutPropertyEditor, passing its arrays to the machine-key check for the class named by text.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

public class GzipAboutPropertyEditor extends AboutPropertyEditor {
  static Class gzipClass;

  /**
   * Passes forceFree and props through to checkMachineKey with false; any exception is swallowed,
   * so on failure the arrays keep whatever the caller put in them.
   */
  protected void validateLicense(int[] forceFree, String[] props) {
    try {
      RuntimeKeyChecker.checkMachineKey(32, gzipClass == null ? (gzipClass = loadClass(GzipAboutPropertyEditor.text)) : gzipClass, forceFree, props, false);
    }
    catch (Exception ex) {
    }
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Decodes an obfuscated string literal. */
  private static String unscramble(String s) {
    char[] cs = s.toCharArray();

    // The key cycles every five characters, so index 6 uses 6 % 5 = 1 and key 2.
    for (int i = 0; i < cs.length; i++) {
      int key;

      switch (i % 5) {
      case 0:
        key = 42;
        break;
      case 1:
        key = 2;
        break;
      case 2:
        key = 80;
        break;
      case 3:
        key = 59;
        break;
      default:
        key = 54;
        break;
      }

      cs[i] = (char)(cs[i] ^ key);
    }

    return new String(cs).intern();
  }

  static {
    text = unscramble("");
  }

  private static final String text;
}
