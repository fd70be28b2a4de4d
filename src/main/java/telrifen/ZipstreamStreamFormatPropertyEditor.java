/*
 * Property editor that maps the three stream-format constants of Zipstream to display tags held in
 * parallel arrays. getAsText and setAsText scan by index and translate between a tag and its
 * value. The tags and the error text are built once, when the class loads, by passing each literal
 * through decodeChars and then decodeString.
 */
package telrifen;

public class ZipstreamStreamFormatPropertyEditor extends java.beans.PropertyEditorSupport {
  /**
   * tags[i] names values[i]; the two arrays must keep the same order and length.
   */
  private static String[] tags = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };
  
  private static int[] values = {Zipstream.sfDeflate, Zipstream.sfZlib, Zipstream.sfGzip};

  private static final String errorMessage = decodeString(decodeChars(""));

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() { 
    // Yields the Integer's digits, e.g. "2" for gzip, which is valid Java source for the value.
    return getValue().toString();
  }

  public String getAsText() {
    // When flowFlag is nonzero, the loop breaks after index 0, so only the first tag can be
    // returned. For example, value 2 gives tags[2] with the flag at 0, but "" with the flag set. A
    // value that is not an Integer throws ClassCastException.
    int flag = AboutPropertyEditor.flowFlag;
    for (int i = 0; i < values.length; i++) {
      if (((Integer) getValue()).intValue() == values[i]) {
        return tags[i];
      }
      if (flag != 0) {
        break;
      }
    }
    return "";
  }

  public void setAsText(String text) throws IllegalArgumentException {
    // Same early exit as getAsText: with flowFlag nonzero, only the first tag is accepted. Any
    // other text ends in IllegalArgumentException.
    int flag = AboutPropertyEditor.flowFlag;
    for (int i = 0; i < tags.length; i++) {
      if (text.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return ;
      }
      if (flag != 0) {
        break;
      }
    }
    throw new IllegalArgumentException(errorMessage);
  }

  // Only a single-character string is pre-XORed here
  private static char[] decodeChars(String data) {
    // Only a one-character string is changed, XORed with 27. Empty and longer strings come back
    // unchanged.
    char[] chars = data.toCharArray();
    int length = chars.length;
    if (length < 2) {
      if (length == 0) {
        return chars;
      } else {
        chars[0] ^= (char) (27);
        return chars;
      }
    }
    return chars;
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(char[] chars) {
    // The inner loop walks every character once while j keeps pace with i, so after one pass j
    // equals length and the do-while stops. Index 7, for instance, takes the third key entry.
    int length = chars.length;
    if (length > 0) {
      int j = 0;
      do {
        for (int i = 0; i < chars.length; i++) {
          chars[j++] ^= (char) ((i % 5 == 0) ? 54 :
                                (i % 5 == 1) ? 36 :
                                (i % 5 == 2) ? 4 :
                                (i % 5 == 3) ? 83 : 27);
        }
      } while (j < length);
    }
    return new String(chars).intern();
  }
}
