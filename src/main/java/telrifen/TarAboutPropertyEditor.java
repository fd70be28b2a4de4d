/*
 * Supplies the license check for an AboutPropertyEditor subclass: validateLicense asks
 * RuntimeKeyChecker to check the machine key against a class loaded by name, passing the caller's
 * arrays through.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

public class TarAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Any Exception is discarded, so no failure reaches the caller; a NoClassDefFoundError from
   * loadClass still propagates.
   */
  protected void validateLicense(int[] pValue, String[] knownBuffer) {
    try {
      RuntimeKeyChecker.checkMachineKey(34, licenseClass == null ? (licenseClass = loadClass(lookupString)) : licenseClass, pValue, knownBuffer, false);
    } catch (Exception e) {
    }
  }
  
  /* 
   * Decodes the lookup string.
   */
  private static final String lookupString;
    static {
      // Decoded once at class load with the same index-modulo-5 XOR cycle as Tar, using this
      // class's own keys.
      final String charset = "";
      {
        String __s;
        char[] __c, __r;
        int __i, __n;

        __r = charset.toCharArray();
        
        __c = __r;
        __i = 0;
        __n = __c.length;
        while (__i < __n) {
          switch (__i % 5) {
            case 0: __c[__i] ^= 2; break;
            case 1: __c[__i] ^= 'Z'; break;
            case 2: __c[__i] ^= 24; break;
            case 3: __c[__i] ^= 29; break;
            default: __c[__i] ^= 18;
          }
          __i++;
        }
          
          __s = (new String(__c)).intern();

          lookupString = __s;
      }
    }

  
  /* 
   * Loads a class by name.
   */
  static Class loadClass(String name) {
    try
      {
	return Class.forName(name);
      }
    catch (ClassNotFoundException x)
      {
	throw new NoClassDefFoundError(x.getMessage());
      }
  }

  /**
   * Cached separately from Tar's static field of the same name.
   */
  static Class licenseClass;


}
