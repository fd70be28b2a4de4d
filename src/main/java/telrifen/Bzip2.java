/*
 * Wraps a Bzip2Engine as a bean component: the property getters and setters and the action methods
 * forward to the engine, and any DecodeException is rethrown wrapped in a TelriFenException.
 * Before any action or stream setter runs, the runtime key is checked once per instance, and
 * success is remembered in keyChecked. The public fire methods copy their arguments into event
 * objects and pass them to the single registered listener. Values the listener may change come
 * back through one-element arrays. A listener that throws is turned into an error event and also
 * reported to the engine.
 */
package telrifen;

import PrinoLia.DecodeException;
import PrinoLia.RuntimeKeyChecker;
import PrinoLia.ZipComponent;
import PrinoLia.Bzip2Engine;

public class Bzip2 implements ZipComponent, java.io.Serializable {
  /**
   * Transient fields are not serialized, so a deserialized component has no listener, and every
   * fire method does nothing until one is added again.
   */
  private transient String fileName = null;
  private Bzip2Engine engine = null;
  private transient Bzip2EventListener eventListener = null;
  /**
   * Null or empty means no license has been set; in that case getRuntimeLicense asks
   * RuntimeKeyChecker for a machine key instead.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after checkRuntimeKey returns normally, so a failed check leaves it false
   * and the next action checks again; being non-transient, it is kept through serialization.
   */
  private boolean keyChecked = false;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * The argument is ignored, so getAbout keeps returning the text from AboutPropertyEditor.
   */
  public void setAbout(String about) {
  }

  /**
   * This is a default constructor.
   */
  public Bzip2() {
try {    engine = new Bzip2Engine(this, this);
    // The initializing flag stays raised while the default empty archive path, extract path and
    // decompressed name are set. Any DecodeException from these setters is dropped, and the flag
    // is cleared after the try either way.
    engine.initializing = true;
    engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
    engine.setArchiveFile("");
    engine.setExtractToPath("");
    engine.setFileDecompressedName("");} catch (DecodeException exception) {
}engine.initializing = false; // unconditionally false the initializing flag
  }
  /*
   * The full path to the compressed file.
   */
  public String getArchiveFile() {
    return engine.getArchiveFile();
  }
  /**
   * This setter and the other setters change nothing themselves; they only turn the engine's
   * checked DecodeException into a TelriFenException.
   */
  public void setArchiveFile(String s) throws TelriFenException {
try {    engine.setArchiveFile(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * The full path to the folder wherein decompressed files will be stored.
   */
  public String getExtractToPath() {
    return engine.getExtractToPath();
  }
  public void setExtractToPath(String s) throws TelriFenException {
try {    engine.setExtractToPath(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * The name used to store the file on decompression.
   */
  public String getFileDecompressedName() {
    return engine.getFileDecompressedName();
  }
  public void setFileDecompressedName(String s) throws TelriFenException {
try {    engine.setFileDecompressedName(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * True if there are more files in the archive to be processed; otherwise False.
   */
  public boolean isHasMoreData() {
    return engine.isHasMoreData();
  }

  /* package */ static Class cachedClass;

  public String getRuntimeLicense() {
    // A non-empty cached license wins. Otherwise each call queries the machine key again, loading
    // the class named by strings[1] once and caching it in cachedClass.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
// The one-element int array is an output slot whose content is not read here. Any Exception leaves
// runtimeLicense as it was, and a null result is returned as "".
try {    runtimeLicense = RuntimeKeyChecker.checkMachineKey(36, 
      cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
      new int[1]);} catch (Exception __ipwex) {
}
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String s) {
    // Only a non-empty value replaces the license, and the empty string clears it to null, so the
    // machine key is looked up again on the next getRuntimeLicense.
    if (s != null && s.length() > 0) {
      runtimeLicense = s;
    }
    if (s.equals("")) {
      runtimeLicense = null;
    }
  }

  //standard methods(actions)
  /*
   * Interrupts the current method.
   */
  public void abort() throws TelriFenException {
// This key check heads every action and every stream setter. If checkRuntimeKey throws a
// DecodeException, the engine call after it is skipped and the error reaches the caller as a
// TelriFenException.
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.abort();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Appends compressed output to the archive.
   */
  public void append() throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.append();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Compresses the input file.
   */
  public void compress() throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.compress();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Sets or retrieves a configuration setting.
   */
  public String config(String s) throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    // Settings are both read and written through this one string, and the engine's reply is
    // returned unchanged.
    return engine.config(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Decompresses a file from the archive.
   */
  public void extract() throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.extract();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Decompresses all files in the archive.
   */
  public void extractAll() throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.extractAll();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * Scans the archive.
   */
  public void scan() throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.scan();} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  // stream methods(actions)
  /*
   * The stream from which the archived content is read.
   */
  public void setArchiveInputStream(java.io.InputStream s)  throws TelriFenException {
// The stream setters require the same key check as the actions, unlike the plain property setters
// above, which never check it.
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.setArchiveInputStream(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * The stream to which the compressed archive content is written.
   */
  public void setArchiveOutputStream(java.io.OutputStream s)  throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.setArchiveOutputStream(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  /*
   * The stream for the uncompressed file to be compressed via the Compress method.
   */
  public void setFileInputStream(java.io.InputStream s)  throws TelriFenException {
try {    if (!keyChecked) {
      RuntimeKeyChecker.checkRuntimeKey(36, cachedClass == null ? cachedClass = loadClass(strings[1]) : cachedClass, 
          runtimeLicense);
      keyChecked = true;
    }

    engine.setFileInputStream(s);} catch (DecodeException exception) {
throw new TelriFenException(exception);}
  }

  //methods to fire events
  public void fireBeginFile(int index, boolean[] skip) {
    // Nothing is built or sent when no listener is registered, so the one-element arrays keep the
    // caller's values.
    if (eventListener != null) {
      Bzip2BeginFileEvent e = new Bzip2BeginFileEvent(this);
      e.index = index;
      // The caller's skip flag seeds the event, and whatever the listener leaves in e.skip is
      // written back to skip[0], even when the listener threw.
      e.skip = skip[0];
      
      try {
        eventListener.beginFile(e);
      }
      catch (Throwable throwable) {
// Anything the listener throws, errors included, is wrapped with code -1 and the message prefixed
// by strings[0]. It goes first to the listener's error handler and then to the engine's
// reportError.
DecodeException ex = new DecodeException(throwable, -1, strings[0]
+ throwable.getMessage());
        Bzip2ErrorEvent err = new Bzip2ErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      skip[0] = e.skip;
    }
  }

  public void fireEndFile(int index) {
    if (eventListener != null) {
      Bzip2EndFileEvent e = new Bzip2EndFileEvent(this);
      e.index = index;
      
      try {
        eventListener.endFile(e);
      }
      catch (Throwable throwable) {
DecodeException ex = new DecodeException(throwable, -1, strings[0]
+ throwable.getMessage());
        Bzip2ErrorEvent err = new Bzip2ErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }

  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
    if (eventListener != null) {
      Bzip2ErrorEvent e = new Bzip2ErrorEvent(this);
      e.description = description;
      e.errorCode = errorCode;
      e.index = index;
      e.filename = filename;
      e.ignore = ignore[0];
      
      try {
        eventListener.error(e);
      }
      catch (Throwable throwable) {
// On failure here the listener's error handler is not called again, since it is the handler that
// just threw; only the engine is told.
DecodeException ex = new DecodeException(throwable, -1, strings[0]
+ throwable.getMessage());
        engine.reportError(ex);
      }
      // The listener may flip e.ignore, and the result goes back to the engine through ignore[0].
      ignore[0] = e.ignore;
    }
  }

  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (eventListener != null) {
      Bzip2OverwriteEvent e = new Bzip2OverwriteEvent(this);
      e.filename = filename[0];
      e.overwrite = overwrite[0];
      
      try {
        eventListener.overwrite(e);
      }
      catch (Throwable throwable) {
DecodeException ex = new DecodeException(throwable, -1, strings[0]
+ throwable.getMessage());
        Bzip2ErrorEvent err = new Bzip2ErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      // Both values are written back, so the listener can replace the target file name as well as
      // the overwrite decision.
      filename[0] = e.filename;
      overwrite[0] = e.overwrite;
    }
  }

  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (eventListener != null) {
      Bzip2ProgressEvent e = new Bzip2ProgressEvent(this);
      // The data array is handed over by reference, so a listener that changes it changes the
      // caller's array.
      e.data = data;
      e.filename = filename;
      e.bytesProcessed = bytesProcessed;
      e.percentProcessed = percentProcessed;
      
      try {
        eventListener.progress(e);
      }
      catch (Throwable throwable) {
DecodeException ex = new DecodeException(throwable, -1, strings[0]
+ throwable.getMessage());
        Bzip2ErrorEvent err = new Bzip2ErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
    }
  }

  //methods to manage listeners
  public synchronized void addBzip2EventListener(Bzip2EventListener l) throws java.util.TooManyListenersException {
    // Only one listener is allowed, so a second add throws TooManyListenersException until the
    // first is removed.
    if (eventListener != null)
      throw new java.util.TooManyListenersException();
    eventListener = l;
  }

  public synchronized void removeBzip2EventListener(Bzip2EventListener l) {
    // Clears the current listener whatever argument is passed.
    eventListener = null;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // ClassNotFoundException becomes NoClassDefFoundError, an Error, so it escapes both the
      // DecodeException handlers and the catch of Exception in getRuntimeLicense.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Entry 0 prefixes the messages of errors thrown by listeners, and entry 1 is the class name
   * passed to loadClass for the key checks.
   */
  private static final String[] strings = new String[2];

  // decodes the XOR-encoded strings
  static {
    String[] encoded = {"", ""};
    for (int k = 0; k < encoded.length; ++k) {
      char[] ac = encoded[k].toCharArray();
      // Each character is XORed with a key chosen by its index modulo 5 from a fixed cycle of five
      // values, and the result is interned.
      for (int i = 0, n = ac.length; i < n; i += 1) {
        ac[i] ^= i % 5 == 0 ? 49 : i % 5 == 1 ? 124 : i % 5 == 2 ? 22 : i % 5 == 3 ? 110 : 61;
      }
      strings[k] = new String(ac).intern();
    }
  }
}
