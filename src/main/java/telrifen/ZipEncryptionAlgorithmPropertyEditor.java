/*
 * A property editor for the Zip encryption algorithm. It uses two parallel static arrays: tags
 * holds the display strings and values holds the Zip ea constants at the same index. getAsText
 * looks up a value's tag, and setAsText looks up a tag's value. Tags and the error message are
 * built at class load by decodeChars, which XORs a single-char string with 0xb, followed by
 * decodeString, which XORs each char with a key cycling by index mod 5.
 */
package telrifen;

import PrinoLia.FlowControl;

import java.beans.PropertyEditorSupport;

public class ZipEncryptionAlgorithmPropertyEditor
    extends PropertyEditorSupport
{

    public ZipEncryptionAlgorithmPropertyEditor()
    {
    }

    public String[] getTags()
    {
        return tags;
    }

    public String getJavaInitializationString()
    {
        // The initialization string is just the Integer's decimal form, such as "2" for
        // eaAESStrong.
        return getValue().toString();
    }

    public String getAsText()
    {
        int loopControl = AboutPropertyEditor.flowFlag;
        // A non-Integer value throws ClassCastException, and a null value throws
        // NullPointerException. A value matching no entry yields "".
        int value = ((Integer)getValue()).intValue();
        for(int k = 0; k < values.length; k++)
        {
            if(value == values[k])
                return tags[k];
            if(loopControl != 0)
                break;
        }

        return "";
    }

    public void setAsText(String s)
        throws IllegalArgumentException
    {
        int loopControl = AboutPropertyEditor.flowFlag;
        for(int j = 0; j < tags.length; j++)
        {
            // The match is exact and case-sensitive. A tag with no match ends in
            // IllegalArgumentException, and a null argument throws NullPointerException.
            if(s.equals(tags[j]))
            {
                setValue(new Integer(values[j]));
                if(FlowControl.flowFlag)
                {
                    loopControl++;
                    AboutPropertyEditor.flowFlag = loopControl;
                }
                return;
            }
            if(loopControl != 0)
                break;
        }

        throw new IllegalArgumentException(invalidValueMessage);
    }

    /**
     * Only a string of length 1 changes, with its char XORed with 0xb. Strings of length 0 or 2
     * and more come back as their plain char arrays.
     */
    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length < 2)
            if(chars.length == 0)
            {
                return chars;
            } else
            {
                chars[0] = (char)(chars[0] ^ 0xb);
                return chars;
            }
        else
            return chars;
    }

    /**
     * The array is changed in place and then interned. Callers pass a fresh toCharArray result, so
     * no shared data is altered.
     */
    private static String decodeString(char encoded[])
    {
        char chars[] = encoded;
        for(int i = 0; chars.length > i; i++)
        {
            char c = chars[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'R';
                break;

            case 1: // '\001'
                c1 = 'o';
                break;

            case 2: // '\002'
                c1 = '\030';
                break;

            case 3: // '\003'
                c1 = '^';
                break;

            default:
                c1 = '\013';
                break;
            }
            chars[i] = (char)(c ^ c1);
        }

        return (new String(chars)).intern();
    }

    /**
     * tags and values must stay the same length and in the same order, because index k of one
     * pairs with index k of the other.
     */
    private static String tags[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private static int values[] = {
        Zip.eaDefault, Zip.eaAESWeak, Zip.eaAESStrong, Zip.eaAESMaximum
    };
    private static final String invalidValueMessage = decodeString(decodeChars(""));

}
