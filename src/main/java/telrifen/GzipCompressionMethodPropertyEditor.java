/*
 * Property editor that maps Gzip's integer compression methods to display tags for bean property
 * sheets. tags and values are parallel arrays, so the tag at index i names the method in
 * values[i]. Text is matched exactly against tags; an unknown value gives "" and an unknown tag
 * throws IllegalArgumentException.
 */
package telrifen;

import java.beans.PropertyEditorSupport;

public class GzipCompressionMethodPropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {
    unscramble(unscramble("")),
    unscramble(unscramble(""))
  };

  private static int[] values = {
    Gzip.cmDeflate, Gzip.cmLZCCompress
  };

  private static final String invalidValueMessage = unscramble(unscramble(""));

  public String[] getTags() {
    return tags;
  }

  /**
   * Produces the numeric literal, such as 0 for cmDeflate, not the tag.
   */
  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int loopControl = AboutPropertyEditor.flowFlag;

    int value = ((Integer)getValue()).intValue();

    // When AboutPropertyEditor.flowFlag is nonzero, only index 0 is compared before the loop
    // stops.
    for (int i = 0; i < values.length; i++) {
      if (value == values[i]) {
        return tags[i];
      }

      if (loopControl != 0) {
        break;
      }
    }

    return "";
  }

  public void setAsText(String s) throws IllegalArgumentException {
    int loopControl = AboutPropertyEditor.flowFlag;

    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        // Stores the value at the matching tag's index, so "tags[1]" text yields cmLZCCompress
        // (1).
        setValue(new Integer(values[i]));
        return;
      }

      if (loopControl != 0) {
        break;
      }
    }

    throw new IllegalArgumentException(invalidValueMessage);
  }

  /** First decoding pass: a single-character string has its character masked. */
  private static char[] unscramble(String s) {
    char[] c = s.toCharArray();

    if (c.length == 1) {
      c[0] ^= 0x38;
    }

    return c;
  }

  /** Second decoding pass: each character is masked with a rotating key. */
  private static String unscramble(char[] c) {
    for (int i = 0; i < c.length; i++) {
      int key;

      // The key depends on i % 5; index 3 uses 102 and index 4 uses 56.
      switch (i % 5) {
      case 0:
        key = 49;
        break;
      case 1:
        key = 109;
        break;
      case 2:
        key = 80;
        break;
      case 3:
        key = 102;
        break;
      default:
        key = 56;
        break;
      }

      c[i] = (char)(c[i] ^ key);
    }

    return new String(c).intern();
  }
}
