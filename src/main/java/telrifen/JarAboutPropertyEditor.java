/*
 * Supplies the about-box license step: validateLicense hands the caller's codes and texts arrays
 * to RuntimeKeyChecker.checkMachineKey, keyed by a class that is loaded once and cached. It
 * ignores any Exception, leaving the arrays however the checker left them.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

public class JarAboutPropertyEditor extends AboutPropertyEditor {
  private static final String lookupName = "".intern();
  static Class machineKeyClass = null;

  protected void validateLicense(int[] codes, String[] texts) {
    try {
        RuntimeKeyChecker.checkMachineKey(33, machineKeyClass == null ? (machineKeyClass = loadKeyClass(lookupName)) : machineKeyClass, codes, texts, false);
    }
    catch (Exception e) { }
  }
  static Class loadKeyClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

}
