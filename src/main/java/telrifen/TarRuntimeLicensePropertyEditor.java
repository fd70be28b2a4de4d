/*
 * Property editor that shows the machine key as the runtime license value: each getAsText call
 * asks RuntimeKeyChecker for the key and stores it with setValue, then lets PropertyEditorBase
 * produce the text.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.PropertyEditorBase;

public class TarRuntimeLicensePropertyEditor extends PropertyEditorBase {
  
  public String getAsText() {
    try {
      // When the check throws an Exception, the earlier value is kept and its text returned; a
      // NoClassDefFoundError from loadClass is not caught.
      setValue(RuntimeKeyChecker.checkMachineKey(34, licenseClass == null ? (licenseClass = loadClass(lookupString)) : licenseClass, new int[1]));
    }

    catch (Exception e) {

    }

    return super.getAsText();
  }
  
  /* 
   * Decodes the lookup string.
   */
  private static final String lookupString;
    static {
      // Decoded once at class load with an index-modulo-5 XOR cycle using this class's own keys.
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
            case 0: __c[__i] ^= ']'; break;
            case 1: __c[__i] ^= 'V'; break;
            case 2: __c[__i] ^= 'a'; break;
            case 3: __c[__i] ^= 0x1F; break;
            default: __c[__i] ^= 'Z';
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
   * Loaded on the first getAsText call and reused afterwards.
   */
  static Class licenseClass;

} // end property editor class
