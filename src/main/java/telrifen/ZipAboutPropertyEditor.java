/*
 * A bean "about" property editor that fills the license results for the Zip bean. It hands the
 * caller's results and texts arrays to RuntimeKeyChecker.checkMachineKey with product code 31 and
 * false. The class used is named by a string built in the static initializer and cached in
 * licenseClass after the first lookup.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;

public class ZipAboutPropertyEditor
    extends AboutPropertyEditor
{

    public ZipAboutPropertyEditor()
    {
    }

    protected void validateLicense(int results[], String texts[])
    {
        try
        {
            // Results are written straight into the caller's arrays. Exceptions are swallowed, so
            // on failure the arrays keep whatever the checker had already written, if anything.
            RuntimeKeyChecker.checkMachineKey(31, licenseClass != null ? licenseClass : (licenseClass = loadClass(className)), results, texts, false);
        }
        catch(Exception exception) { }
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
        // Same XOR scheme as the other editors, with its own five keys; for example, index 4 uses
        // the default key '!'.
        char chars[] = "".toCharArray();
        for(int i = 0; chars.length > i; i++)
        {
            char c = chars[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = '0';
                break;

            case 1: // '\001'
                c1 = 'a';
                break;

            case 2: // '\002'
                c1 = '\037';
                break;

            case 3: // '\003'
                c1 = ':';
                break;

            default:
                c1 = '!';
                break;
            }
            chars[i] = (char)(c ^ c1);
        }

        className = (new String(chars)).intern();
    }
}
