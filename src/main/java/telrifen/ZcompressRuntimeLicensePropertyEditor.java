/*
 * A bean property editor whose text form is a machine key. getAsText asks
 * RuntimeKeyChecker.checkMachineKey for product code 35 and stores the result as the editor's
 * value before the superclass renders it. The class passed to the check is looked up by a name
 * built once in the static initializer, then cached in licenseClass.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.PropertyEditorBase;

public class ZcompressRuntimeLicensePropertyEditor
    extends PropertyEditorBase
{

    public ZcompressRuntimeLicensePropertyEditor()
    {
    }

    public String getAsText()
    {
        try
        {
            // Any exception from the lookup or the check is swallowed, so the superclass then
            // renders whatever value the editor held before. A NoClassDefFoundError from loadClass
            // is not an Exception and still propagates.
            setValue(RuntimeKeyChecker.checkMachineKey(35, licenseClass != null ? licenseClass : (licenseClass = loadClass(className)), new int[1]));
        }
        catch(Exception exception) { }
        return super.getAsText();
    } static Class licenseClass;

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static final String className;
    static 
    {
        // Each char is XORed with a key picked by its index mod 5; for example, index 7 gives 7 %
        // 5 = 2, so key 'T'.
        char chars[] = "".toCharArray();
        for(int i = 0; chars.length > i; i++)
        {
            char c = chars[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = '\032';
                break;

            case 1: // '\001'
                c1 = '"';
                break;

            case 2: // '\002'
                c1 = 'T';
                break;

            case 3: // '\003'
                c1 = 'Z';
                break;

            default:
                c1 = 'N';
                break;
            }
            chars[i] = (char)(c ^ c1);
        }

        className = (new String(chars)).intern();
    }
}
