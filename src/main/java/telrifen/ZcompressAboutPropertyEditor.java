/*
 * Supplies the About property editor's license validation by asking RuntimeKeyChecker to check the
 * machine key against a class named in a masked static string.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

/**
 * Registered PropertyEditor for About property.
 *			
 */
public class ZcompressAboutPropertyEditor extends AboutPropertyEditor {
	protected void validateLicense(int [] style, String [] rt)  {
		try {
			// Exceptions are swallowed so the editor still works when validation fails; style and
			// rt are passed through for the checker to fill.
			RuntimeKeyChecker.checkMachineKey(35, keyClass == null ? (keyClass = loadClass(className)) : keyClass, style, rt, false); 
		} catch (Exception e) { }
	}

	static Class keyClass;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private final static String className;

	static {
		// the name is stored masked; each char is XORed with a five-value key
		char[] chars = "".toCharArray();
		// Index 9 gives 9 % 5 = 4, so it takes the default key 113.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		className = new String(chars).intern();
	}
}
