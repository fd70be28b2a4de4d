/*
 * Exposes an archiving engine as a JavaBean. Property getters and setters forward to one
 * JarEngine. Each operation first runs a runtime license check, at most once per instance, and
 * then delegates to the engine. The engine calls back through the JarEventSink fire methods, which
 * turn each callback into an event for the single registered listener. Engine DecodeExceptions
 * surface as TelriFenException, so a license should be set before the first operation call.
 */
package telrifen;

import PrinoLia.DecodeException;
import PrinoLia.JarEngine;
import PrinoLia.JarEventSink;
import PrinoLia.RuntimeKeyChecker;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Jar implements JarEventSink, Serializable {


  /**
   * Shared by all instances and filled on first use by loadKeyClass from lookupStrings[0].
   */
  static Class licenseClass = null;
  /**
   * Index 0 names the class used for license checks. Index 1 is the prefix for messages built when
   * a listener throws.
   */
  private static final String[] lookupStrings = { "".intern(), ""
      .intern() };

  /**
   * Holds all property and operation state. It receives this object for both constructor
   * arguments.
   */
  private JarEngine engine = null;
  private transient String pendingMessage = null;
  /**
   * Only one listener is held at a time, and every fire method returns at once while it is null.
   * The field is transient, so a deserialized Jar has no listener.
   */
  private transient JarEventListener eventListener = null;
  private String runtimeLicense = null;
  /**
   * Set only after checkRuntimeKey returns without throwing, so a failed check is tried again on
   * the next operation.
   */
  private boolean runtimeKeyChecked = false;


  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String about) {
  }


  public Jar() {
    try {
      engine = new JarEngine(this, this);
      // initializing stays true while the defaults are applied. If one setter throws, the
      // remaining defaults are skipped and the exception is ignored. The flag is still lowered
      // afterwards because that line follows the catch.
      engine.initializing = true;
      // Beans.isGuiAvailable reports whether the hosting environment allows a GUI for beans.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      // Initialize with correct default values.
      engine.setArchiveFile("");
      // ArchiveFile defaults to ""
      engine.setCompressionLevel(4);
      // CompressionLevel defaults to 4
      engine.setExcludedFiles("");
      // ExcludedFiles defaults to ""
      engine.setExtractToPath("");
      // ExtractToPath defaults to ""
      engine.setManifestFile("");
      // ManifestFile defaults to ""
      engine.setOverwriteFiles(true);
      // OverwriteFiles defaults to true
      engine.setRecurseSubdirectories(true);
      // RecurseSubdirectories defaults to true
    } catch (DecodeException exception) {
    }
    engine.initializing = false;

  }


  public String getArchiveFile() {
    return engine.getArchiveFile();
  }

  public void setArchiveFile(String value)
      throws TelriFenException {
    try {
      engine.setArchiveFile(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }

  public void setCompressionLevel(int value)
      throws TelriFenException {
    try {
      engine.setCompressionLevel(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public String getExcludedFiles() {
    return engine.getExcludedFiles();
  }

  public void setExcludedFiles(String value)
      throws TelriFenException {
    try {
      engine.setExcludedFiles(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public String getExtractToPath() {
    return engine.getExtractToPath();
  }

  public void setExtractToPath(String value)
      throws TelriFenException {
    try {
      engine.setExtractToPath(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  /**
   * Wraps whatever list the engine returns in a new, writable JARFileList (readOnly false) on each
   * call.
   */
  public JARFileList getFiles() {
    return new JARFileList(engine.getFiles(), false);
  }


  public String getManifestFile() {
    return engine.getManifestFile();
  }

  public void setManifestFile(String value)
      throws TelriFenException {
    try {
      engine.setManifestFile(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public boolean isOverwriteFiles() {
    return engine.isOverwriteFiles();
  }

  public void setOverwriteFiles(boolean value)
      throws TelriFenException {
    try {
      engine.setOverwriteFiles(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public boolean isRecurseSubdirectories() {
    return engine.isRecurseSubdirectories();
  }

  public void setRecurseSubdirectories(boolean value)
      throws TelriFenException {
    try {
      engine.setRecurseSubdirectories(value);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  /**
   * Returns the stored license if it is non-empty. Otherwise it asks RuntimeKeyChecker for one and
   * caches the result. Any Exception during that lookup is swallowed, so a failed lookup returns
   * "" and is retried on the next call.
   */
  public String getRuntimeLicense() {
    if (null == runtimeLicense || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = RuntimeKeyChecker.checkMachineKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, new int[1]);
      } catch (Exception e) { }
      if (null == runtimeLicense) {
        return "";
      }
    }
    return runtimeLicense;
  }

  /**
   * A non-empty license replaces the stored one. An empty string clears it to null, so
   * getRuntimeLicense looks the key up again. A null argument skips the first branch and throws
   * NullPointerException at license.equals.
   */
  public void setRuntimeLicense(String license) {
    if (license != null && license.length() > 0) {
      this.runtimeLicense = license;
    }
    if (license.equals("")) {
      this.runtimeLicense = null;
    }
  }



  public void abort()
      throws TelriFenException {
    try {
      // A DecodeException from the license check, like one from the engine, becomes a
      // TelriFenException. The same guard opens every operation below.
      if (!runtimeKeyChecked) {
        // Passes runtimeLicense as stored rather than calling getRuntimeLicense, so a license that
        // was never set or fetched is passed as null.
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.abort();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void appendFiles()
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.appendFiles();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void compress()
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.compress();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public String config(String configuration)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.config(configuration);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }



  public void delete(String filenames)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.delete(filenames);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void extract(String filenames)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.extract(filenames);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void extractAll()
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.extractAll();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void includeFiles(String filenames)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.includeFiles(filenames);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void reset()
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.reset();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void scan()
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.scan();
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }



  /**
   * The stream setters are guarded by the license check too, unlike the plain property setters
   * above.
   */
  public void setArchiveInputStream(InputStream stream)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.setArchiveInputStream(stream);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public void setArchiveOutputStream(OutputStream stream)
      throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(33, licenseClass == null ? (licenseClass = loadKeyClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.setArchiveOutputStream(stream);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }





  /**
   * Called with skip as a one-element in/out array. The listener's final e.skip is written back to
   * skip[0] for the caller to read.
   */
  public void fireBeginFile(int index, boolean[] skip) {
    if (eventListener == null) {
      return;
    }
    JarBeginFileEvent e = new JarBeginFileEvent(this);
    e.index = index;
    e.skip = skip[0];
    try {
      eventListener.beginFile(e);
    } catch (Throwable ex) {
      // A listener failure is wrapped with code -1 and a message made of the lookupStrings[1]
      // prefix plus the original message. String.valueOf turns a null message into "null". The
      // failure is sent to the listener as an error event and then to engine.reportError.
      // Execution continues afterwards, so skip[0] still receives e.skip.
      DecodeException decodeexception = new DecodeException(ex, -1, lookupStrings[1].concat(String.valueOf(ex.getMessage())));
      JarErrorEvent je = new JarErrorEvent(this);
      je.errorCode = decodeexception.getCode();
      je.description = decodeexception.getMessage();
      eventListener.error(je);
      engine.reportError(decodeexception);
    }
    skip[0] = e.skip;
  }
  public void fireEndFile(int index) {
    if (eventListener == null) {
      return;
    }
    JarEndFileEvent e = new JarEndFileEvent(this);
    e.index = index;
    try {
      eventListener.endFile(e);
    } catch (Throwable ex) {
      DecodeException decodeexception = new DecodeException(ex, -1, lookupStrings[1].concat(String.valueOf(ex.getMessage())));
      JarErrorEvent je = new JarErrorEvent(this);
      je.errorCode = decodeexception.getCode();
      je.description = decodeexception.getMessage();
      eventListener.error(je);
      engine.reportError(decodeexception);
    }
  }
  /**
   * When the listener's own error handler throws, the failure goes only to engine.reportError, and
   * no second error event is sent.
   */
  public void fireError(
      String description, int errorCode,int index, String filename, boolean ignore[]) {
    if (eventListener == null) {
      return;
    }
    JarErrorEvent e = new JarErrorEvent(this);
    e.description = description;
    e.errorCode = errorCode;
    e.index = index;
    e.filename = filename;
    e.ignore = ignore[0];
    try {
      eventListener.error(e);
    } catch (Throwable ex) {
      DecodeException decodeexception = new DecodeException(ex, -1, lookupStrings[1].concat(String.valueOf(ex.getMessage())));
      engine.reportError(decodeexception);
    }
    // Copied back even after a listener failure, so whatever the listener last set on e.ignore is
    // what the caller sees.
    ignore[0] = e.ignore;
  }
  /**
   * Both arrays are in/out: the listener may change the file name and the overwrite decision, and
   * both are written back after the call.
   */
  public void fireOverwrite(String filename[], boolean overwrite[]) {
    if (eventListener == null) {
      return;
    }
    JarOverwriteEvent e = new JarOverwriteEvent(this);
    e.filename = filename[0];
    e.overwrite = overwrite[0];
    try {
      eventListener.overwrite(e);
    } catch (Throwable ex) {
      DecodeException decodeexception = new DecodeException(ex, -1, lookupStrings[1].concat(String.valueOf(ex.getMessage())));
      JarErrorEvent je = new JarErrorEvent(this);
      je.errorCode = decodeexception.getCode();
      je.description = decodeexception.getMessage();
      eventListener.error(je);
      engine.reportError(decodeexception);
    }
    filename[0] = e.filename;
    overwrite[0] = e.overwrite;
  }
  /**
   * data is passed as the same array reference, so the listener sees, and can alter, the caller's
   * array.
   */
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (eventListener == null) {
      return;
    }
    JarProgressEvent e = new JarProgressEvent(this);
    e.data = data;
    e.filename = filename;
    e.bytesProcessed = bytesProcessed;
    e.percentProcessed = percentProcessed;
    try {
      eventListener.progress(e);
    } catch (Throwable ex) {
      DecodeException decodeexception = new DecodeException(ex, -1, lookupStrings[1].concat(String.valueOf(ex.getMessage())));
      JarErrorEvent je = new JarErrorEvent(this);
      je.errorCode = decodeexception.getCode();
      je.description = decodeexception.getMessage();
      eventListener.error(je);
      engine.reportError(decodeexception);
    }
  }
  /**
   * Unicast: a second registration throws TooManyListenersException until the first listener is
   * removed.
   */
  public synchronized void addJarEventListener(JarEventListener l)
      throws TooManyListenersException {
    if (eventListener != null)
      throw new TooManyListenersException();
    eventListener = l;
  }

 /**
  * Clears the listener whatever l is, even if l was never registered.
  */
 public synchronized void removeJarEventListener(JarEventListener l) {
    eventListener = null;
  }

  /**
   * A missing class becomes NoClassDefFoundError, an Error. It escapes the DecodeException catches
   * in the operations and the Exception catch in getRuntimeLicense.
   */
  static Class loadKeyClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
