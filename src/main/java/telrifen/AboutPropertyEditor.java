/*
 * Property editor whose text is a fixed product string followed by whatever validateLicense puts
 * in texts[0].
 */
package telrifen;

import PrinoLia.PropertyEditorBase;

public class AboutPropertyEditor extends PropertyEditorBase {

  public static int flowFlag;

  public static String getAboutText() {
    return "telrifen compression components";
  }

  protected void validateLicense(int[] status, String[] texts) {
  }

  public String getAsText() {
    int[] status = new int[1];
    // texts[0] starts empty and validateLicense here leaves it so, giving the fixed string with a
    // trailing space; a subclass override may fill it.
    String[] texts = {""};
    validateLicense(status, texts);
    return getAboutText() + " " + texts[0];
  }
}
