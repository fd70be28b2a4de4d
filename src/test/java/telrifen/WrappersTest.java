/*
 * Checks the plain data wrappers: values given to setters come back from getters, and clones are
 * not reached by later changes to the original. Lists accept items unless they are built
 * read-only, in which case additions are refused before they reach the backing Vector.
 */
package telrifen;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class WrappersTest {

  @Test
  public void wrappersKeepWhatTheirSettersAreGiven() throws Exception {
    ZIPFile zipFile = new ZIPFile("disk/a.txt", "a.txt");
    zipFile.setComment("note");
    zipFile.setEncryptionAlgorithm(Zip.eaAESStrong);
    zipFile.setPassword("secret");
    ZIPFile zipCopy = (ZIPFile) zipFile.clone();
    // Changing the original after cloning leaves the copy's comment at "note", so later changes to
    // the original do not reach the copy.
    zipFile.setComment("changed");
    assertEquals("a.txt", zipCopy.getCompressedName());
    assertEquals("disk/a.txt", zipCopy.getDecompressedName());
    assertEquals("note", zipCopy.getComment());
    assertEquals(Zip.eaAESStrong, zipCopy.getEncryptionAlgorithm());
    assertEquals("secret", zipCopy.getPassword());

    ByteArrayInputStream data = new ByteArrayInputStream(new byte[3]);
    JARFile jarFile = new JARFile("b.class", data);
    jarFile.setCompressedDate(1234000L);
    // The stream passed in comes back as the same object.
    assertSame(data, jarFile.getInputStream());
    assertEquals("b.class", jarFile.getCompressedName());
    assertEquals(1234000L, jarFile.getCompressedDate());

    TARFile tarFile = new TARFile("c.sh");
    tarFile.setPermissions("rwxr-xr-x");
    tarFile.setSymLinkName("target");
    assertEquals("rwxr-xr-x", tarFile.getPermissions());
    assertEquals("target", tarFile.getSymLinkName());

    XMLNamespace namespace = new XMLNamespace("w", "urn:w");
    namespace.setURI("urn:x");
    assertEquals("w", namespace.getPrefix());
    assertEquals("urn:x", namespace.getURI());
  }

  @Test
  public void writableListsTakeItemsAndReadOnlyListsRefuse() throws Exception {
    Zip zip = new Zip();
    // getFiles returns the Zip's own list, so items added here show up in later calls.
    ZIPFileList files = zip.getFiles();
    files.add(new ZIPFile("one.txt"));
    files.addAll(Arrays.asList(new ZIPFile("two.txt")));
    assertEquals(2, zip.getFiles().size());
    assertEquals("two.txt", zip.getFiles().item(1).getCompressedName());
    // Renaming an item of the original list leaves the clone's item unchanged, so the clone copies
    // its items as well.
    ZIPFileList copy = (ZIPFileList) files.clone();
    files.item(0).setCompressedName("renamed.txt");
    assertEquals("one.txt", copy.item(0).getCompressedName());

    Vector delegate = new Vector();
    // The true argument makes this list read-only over the given Vector.
    XMLNamespaceList readOnly = new XMLNamespaceList(delegate, true);
    assertThrows(UnsupportedOperationException.class, () -> readOnly.add(new XMLNamespace("a", "urn:a")));
    assertThrows(UnsupportedOperationException.class,
        () -> readOnly.addAll(Arrays.asList(new XMLNamespace("a", "urn:a"))));
    // Refused additions never reach the backing Vector.
    assertTrue(delegate.isEmpty());
  }
}
