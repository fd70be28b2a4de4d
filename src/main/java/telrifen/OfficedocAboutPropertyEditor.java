/*
 * Runs the about-box license check: validateLicense passes a fixed product code, a lazily loaded
 * class and the caller's key and error arrays to PrinoLia.RuntimeKeyChecker.checkMachineKey.
 */
package telrifen;

public class OfficedocAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Filled on first use and reused by later checks, so Class.forName runs only until a load
   * succeeds.
   */
  static Class machineKeyClass;
  private static final String licensedClassName = "";

   protected void validateLicense(final int[] key, final String[] errorState) {
      try { 
         PrinoLia.RuntimeKeyChecker.checkMachineKey(3*11+8, machineKeyClass != null ? machineKeyClass : (machineKeyClass = loadClass(licensedClassName)), key, errorState, false);
      }
      catch (Exception ex) { }
   }

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError, which callers need not
    * declare.
    */
   static Class loadClass(String className) {
      try { 
         return Class.forName(className); 
      }
      catch (ClassNotFoundException ex) { 
         throw new NoClassDefFoundError(ex.getMessage()); 
      }
   }

}
