/*
 * Checks the property editors: the enumerated editors turn an integer into its tag and back, the
 * about text matches what Zip and Officedoc report, and the licence-related editors fail when
 * asked for their text.
 */
package telrifen;

import static org.junit.Assert.*;

import java.beans.PropertyEditor;
import org.junit.Test;

public class EditorsTest {

  @Test
  public void enumEditorsMapValuesToTagsAndBack() {
    PropertyEditor[] editors = {new GzipCompressionMethodPropertyEditor(),
        new ZipEncryptionAlgorithmPropertyEditor(), new ZipstreamStreamFormatPropertyEditor()};
    for (PropertyEditor editor : editors) {
      String[] tags = editor.getTags();
      // Value 1 must show as the second tag and initialize as plain "1", while an unknown tag is
      // rejected.
      editor.setValue(Integer.valueOf(1));
      assertEquals(tags[1], editor.getAsText());
      assertEquals("1", editor.getJavaInitializationString());
      editor.setAsText(tags[0]);
      assertEquals(Integer.valueOf(0), editor.getValue());
      assertThrows(IllegalArgumentException.class, () -> editor.setAsText("no such tag"));
    }
  }

  @Test
  public void aboutTextAndLicenceStateEditors() {
    String about = AboutPropertyEditor.getAboutText();
    assertTrue(about.length() > 0);
    assertEquals(about, new Zip().getAbout());
    assertEquals(about, new Officedoc().getAbout());
    assertTrue(new AboutPropertyEditor().getAsText().startsWith(about));
    // Each of these editors throws NoClassDefFoundError from getAsText instead of returning text.
    PropertyEditor[] licensed = {new ZipAboutPropertyEditor(), new TarAboutPropertyEditor(),
        new GzipRuntimeLicensePropertyEditor(), new ZipstreamRuntimeLicensePropertyEditor()};
    for (PropertyEditor editor : licensed)
      assertThrows(NoClassDefFoundError.class, () -> editor.getAsText());
  }
}
