/*
 * Finds the directory that holds the compiled Zip class, loads and initializes every class file of
 * the telrifen and PrinoLia packages from it, and requires more than 100 of them to succeed.
 */
package telrifen;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ClassesLoadTest {

  @Test
  public void everyClassOfBothPackagesLoads() throws Exception {
    int loaded = 0;
    for (String pkg : new String[] {"telrifen", "PrinoLia"}) {
      File dir = new File(Zip.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath(), pkg);
      for (String name : dir.list()) {
        if (name.endsWith(".class")) {
          Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, getClass().getClassLoader());
          loaded++;
        }
      }
    }
    assertTrue(loaded > 100);
  }
}
