/*
 * Checks that RuntimeKeyChecker refuses a runtime key and returns no machine key, and that the
 * action methods of each archive class throw NoClassDefFoundError instead of running, even after a
 * runtime licence string is set.
 */
package telrifen;

import static org.junit.Assert.*;

import PrinoLia.DecodeException;
import PrinoLia.RuntimeKeyChecker;
import org.junit.Test;

public class LicenceTest {

  @Test
  public void runtimeKeyIsRefusedAndNoMachineKeyIsGiven() {
    DecodeException refused = assertThrows(DecodeException.class,
        () -> RuntimeKeyChecker.checkRuntimeKey(31, Zip.class, "any key"));
    assertTrue(refused.getMessage().contains("No licence"));
    // status starts at 7 so that the assertion shows checkMachineKey sets it to 0.
    int[] status = {7};
    assertNull(RuntimeKeyChecker.checkMachineKey(38, Zipstream.class, status));
    assertEquals(0, status[0]);
    // The text array receives the refusal message in its first slot.
    String[] texts = {""};
    RuntimeKeyChecker.checkMachineKey(41, Officedoc.class, status, texts, false);
    assertEquals("Not licensed", texts[0]);
  }

  @Test
  public void actionMethodsAreRefused() {
    Zipstream zipstream = new Zipstream();
    assertThrows(NoClassDefFoundError.class, () -> zipstream.compressData(new byte[] {1, 2, 3}));
    Zip zip = new Zip();
    zip.setRuntimeLicense("made up");
    assertThrows(NoClassDefFoundError.class, () -> zip.compress());
    assertThrows(NoClassDefFoundError.class, () -> new Jar().compress());
    assertThrows(NoClassDefFoundError.class, () -> new Tar().scan());
    assertThrows(NoClassDefFoundError.class, () -> new Gzip().compress());
    assertThrows(NoClassDefFoundError.class, () -> new Bzip2().extract());
    assertThrows(NoClassDefFoundError.class, () -> new Zcompress().compress());
    assertThrows(NoClassDefFoundError.class, () -> new Officedoc().open());
  }
}
