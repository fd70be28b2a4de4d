/*
 * Property editor whose text comes from a runtime license check: getAsText runs checkMachineKey
 * with a fixed code, a lazily loaded class and a one-element key array, stores the result as the
 * value, then returns the superclass text.
 */
package telrifen;

public class OfficedocRuntimeLicensePropertyEditor extends PrinoLia.PropertyEditorBase {

  static Class machineKeyClass;
  private static final String licensedClassName = "";

   public String getAsText() {
      final int[] key = new int[1];
      try {
         this.setValue(PrinoLia.RuntimeKeyChecker.checkMachineKey(3*11+8, machineKeyClass != null ? machineKeyClass : (machineKeyClass = loadClass(licensedClassName)), key));
      }
      catch (Exception ex) { }
      // If the check throws, the value is not set, so the text reflects whatever value the editor
      // already held.
      return super.getAsText();
   }

   static Class loadClass(String className) {
      try { 
         return Class.forName(className); 
      }
      catch (ClassNotFoundException ex) { 
         throw new NoClassDefFoundError(ex.getMessage()); 
      }
   }

}
