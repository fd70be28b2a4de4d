/*
 * Exposes a TAR archive component as a serializable bean whose properties and operations all
 * forward to one TarEngine built in the constructor, with engine DecodeExceptions rethrown as
 * TelriFenException. Every operation method first runs a runtime key check, repeated on each call
 * until one succeeds on that instance, against a class loaded by name and cached in a static field
 * shared by all instances. The engine is given this object as its TarEventSink. The fire methods
 * copy their arguments into event objects and pass them to the single registered listener. They
 * copy changed values back through one-element arrays and report listener failures both as error
 * events and to the engine.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.DecodeException;
import PrinoLia.TarEventSink;
import PrinoLia.TarEngine;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Tar implements TarEventSink, Serializable {

  /**
   * The about text.
   */
  public String getAbout() {
    // The text comes from AboutPropertyEditor; setAbout discards its argument, so this value
    // cannot be changed through the bean.
    return AboutPropertyEditor.getAboutText();
  }


  /**
   * The about text.
   */
  public void setAbout(String s) {
  }


  private transient String fileName = null;

  /**
   * Assigned only in the constructor and never replaced; holds all property values and performs
   * all operations.
   */
  private TarEngine archiveEngine = null;

  /**
   * Passes this bean for both TarEngine constructor arguments, then applies defaults: empty
   * archive file, exclusion filter and extract path, overwriting and subdirectory recursion on,
   * gzip off.
   */
  public Tar() {
    try {
      archiveEngine = new TarEngine(this, this);
      // The initializing flag stays raised while the defaults are applied.
      archiveEngine.initializing = true;
      archiveEngine.setGuiAvailable(Beans.isGuiAvailable());
      archiveEngine.setArchiveFile("");
      archiveEngine.setExcludedFiles("");
      archiveEngine.setExtractToPath("");
      archiveEngine.setOverwriteFiles(true);
      archiveEngine.setRecurseSubdirectories(true);
      archiveEngine.setUseGzipCompression(false);

      
    } catch (DecodeException e) {}
    // Lowered outside the try, so a DecodeException from any default setter is swallowed and the
    // flag is still cleared.
    archiveEngine.initializing = false;
  }
 
 
  /**
   * The name of the archive file to manipulate.
   */
 
  public String getArchiveFile() {
 
    // Property getters read straight from the engine and make no key check.
    return archiveEngine.getArchiveFile();
  }


  /**
   * Each property setter passes the value to the engine and wraps a DecodeException in
   * TelriFenException; unlike the operation methods, the setters make no runtime key check.
   */
  public void setArchiveFile(String newValue) throws TelriFenException {
    try {
      archiveEngine.setArchiveFile(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * File entries for which the filter matches will be excluded.
   */
 
  public String getExcludedFiles() {
 
    return archiveEngine.getExcludedFiles();
  }


  public void setExcludedFiles(String newValue) throws TelriFenException {
    try {
      archiveEngine.setExcludedFiles(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * The path to which extracted files will be saved.
   */
 
  public String getExtractToPath() {
 
    return archiveEngine.getExtractToPath();
  }


  public void setExtractToPath(String newValue) throws TelriFenException {
    try {
      archiveEngine.setExtractToPath(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * A collection of files in the TAR archive.
   */
 
  public TARFileList getFiles() {
    // Builds a new TARFileList around the engine's file collection on every call, so two calls
    // return distinct wrapper objects.
    return new TARFileList(archiveEngine.getFiles(), false);
  }


 
  /**
   * A flag controlling whether to overwrite files when extracting.
   */
 
  public boolean isOverwriteFiles() { 
    return archiveEngine.isOverwriteFiles();
  }


  public void setOverwriteFiles(boolean newValue) throws TelriFenException {
    try {
      archiveEngine.setOverwriteFiles(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * A flag controlling whether to recurse subdirectories when appending files.
   */
 
  public boolean isRecurseSubdirectories() { 
    return archiveEngine.isRecurseSubdirectories();
  }


  public void setRecurseSubdirectories(boolean newValue) throws TelriFenException {
    try {
      archiveEngine.setRecurseSubdirectories(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * A flag determining whether to use gzip compression.
   */
 
  public boolean isUseGzipCompression() { 
    return archiveEngine.isUseGzipCompression();
  }


  public void setUseGzipCompression(boolean newValue) throws TelriFenException {
    try {
      archiveEngine.setUseGzipCompression(newValue);

    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }

  /**
   * Static and shared by all instances; loaded on first use by whichever method needs it first,
   * from the class named by lookupStrings[0].
   */
  static Class licenseClass;
  /**
   * Null and empty both mean no key has been set; setRuntimeLicense maps an empty key to null.
   */
  private String runtimeLicense = null;

  /**
   * Set only after checkRuntimeKey returns normally, so a failed check is tried again on the next
   * operation call; not transient, so it is serialized with the bean.
   */
  private boolean runtimeKeyChecked = false;

  public String getRuntimeLicense() {
    // When no key is stored, asks RuntimeKeyChecker for the machine key, using the constant 34
    // shared by every check in these files. Any Exception is swallowed, and the caller then gets
    // an empty string rather than null. A NoClassDefFoundError from loadClass is an Error and is
    // not caught here. A non-empty result is kept, so later calls return it without checking
    // again.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {  
        runtimeLicense = RuntimeKeyChecker.checkMachineKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, new int[1]);
      } catch (Exception e) {}
      return runtimeLicense == null ? "" : runtimeLicense;
    }
    return runtimeLicense;
  }


  public void setRuntimeLicense(String key) {
    // Example: setRuntimeLicense("K1") stores K1, setRuntimeLicense("") clears it to null, and
    // setRuntimeLicense(null) leaves the stored key unchanged.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("".equals(key)) {
      runtimeLicense = null;
    }
  }

  /**
   * Aborts the operation currently in progress.
   */
 
  public void abort() throws TelriFenException {
 
    try {
      // This guard opens every operation method: it checks the stored runtimeLicense until one
      // check passes, and its DecodeException is wrapped in TelriFenException like the engine's.
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.abort();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Appends to the archive.
   */
 
  public void append(String archivePath, String data) throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.append(archivePath, data);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Creates the archive.
   */
 
  public void compress() throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.compress();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Sets or retrieves a configuration setting.
   */
 
  public String config(String configurationString) throws TelriFenException {
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      // Returns the engine's answer unchanged; the form of configurationString is handled by
      // TarEngine.
      return archiveEngine.config(configurationString);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Deletes a file in the archive.
   */
 
  public void delete(String archivePath) throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.delete(archivePath);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Extracts files from the archive.
   */
 
  public void extract(String filter) throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.extract(filter);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Extracts all files from the archive.
   */
 
  public void extractAll() throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.extractAll();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Sets files to be processed.
   */
 
  public void includeFiles(String value) throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.includeFiles(value);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Resets the component.
   */
 
  public void reset() throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.reset();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Scans the archive.
   */
 
  public void scan() throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.scan();
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Sets the stream that contains the archive to be read.
   */
 
  public void setArchiveInputStream(InputStream value) throws TelriFenException {
 
    // The stream setters, unlike the property setters, go through the runtime key check first.
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.setArchiveInputStream(value);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }
 
  /**
   * Sets the stream to which the archive is written.
   */
 
  public void setArchiveOutputStream(OutputStream value) throws TelriFenException {
 
    try {
      if (!runtimeKeyChecked) {
        RuntimeKeyChecker.checkRuntimeKey(34, licenseClass == null ? (licenseClass = loadClass(lookupStrings[0])) : licenseClass, runtimeLicense);
        runtimeKeyChecked = true;
      }

      archiveEngine.setArchiveOutputStream(value);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }

  }

  // event firing code

  public void fireBeginFile(int index, boolean[] skip) {
    // With no listener registered nothing happens and skip keeps its value.
    if (tarEventListener != null) {
      TarBeginFileEvent e = new TarBeginFileEvent(this);
      e.index = index;
      // skip is a one-element in/out array: its value seeds the event, and the listener's final
      // choice is copied back after the call.
      e.skip = skip[0];
      try {
        tarEventListener.beginFile(e);
      } catch (Throwable throwable) {
        // A listener failure becomes a DecodeException with code -1 and a message made of
        // lookupStrings[1] followed by the throwable's message, or "null" when it has none. The
        // listener is told through an error event and the engine through reportError. An exception
        // thrown by the listener's error handler here is not caught and leaves this method.
        DecodeException exception = new DecodeException(throwable, -1, lookupStrings[1].concat(String.valueOf(throwable.getMessage())));
        TarErrorEvent errorEvent = new TarErrorEvent(this);
        errorEvent.errorCode = exception.getCode();
        errorEvent.description = exception.getMessage();
        tarEventListener.error(errorEvent);
        archiveEngine.reportError(exception);
      }
      // Copied back even after a listener failure, so the engine gets whatever skip value the
      // event held at that point.
      skip[0] = e.skip;
    }
  }
 
  public void fireEndFile(int index ) {
    if (tarEventListener != null) {
      TarEndFileEvent e = new TarEndFileEvent(this);
      e.index = index;
      try {
        tarEventListener.endFile(e);
      } catch (Throwable throwable) {
        // Failures are handled as in fireBeginFile; no values come back from this event.
        DecodeException exception = new DecodeException(throwable, -1, lookupStrings[1].concat(String.valueOf(throwable.getMessage())));
        TarErrorEvent errorEvent = new TarErrorEvent(this);
        errorEvent.errorCode = exception.getCode();
        errorEvent.description = exception.getMessage();
        tarEventListener.error(errorEvent);
        archiveEngine.reportError(exception);
      }
    }
  }
 
  /**
   * ignore is a one-element in/out array, handled like skip in fireBeginFile.
   */
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
    if (tarEventListener != null) {
      TarErrorEvent e = new TarErrorEvent(this);
      e.description = description;
      e.errorCode = errorCode;
      e.index = index;
      e.filename = filename;
      e.ignore = ignore[0];
      try {
        tarEventListener.error(e);
      } catch (Throwable throwable) {
        // A failure inside the listener's own error handler goes only to the engine, so no second
        // error event is fired.
        DecodeException exception = new DecodeException(throwable, -1, lookupStrings[1].concat(String.valueOf(throwable.getMessage())));
        archiveEngine.reportError(exception);
      }
      ignore[0] = e.ignore;
    }
  }
 
  /**
   * Both arrays are in/out: the listener may change the target file name and the overwrite
   * decision, and both are copied back even if it threw.
   */
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (tarEventListener != null) {
      TarOverwriteEvent e = new TarOverwriteEvent(this);
      e.filename = filename[0];
      e.overwrite = overwrite[0];
      try {
        tarEventListener.overwrite(e);
      } catch (Throwable throwable) {
        DecodeException exception = new DecodeException(throwable, -1, lookupStrings[1].concat(String.valueOf(throwable.getMessage())));
        TarErrorEvent errorEvent = new TarErrorEvent(this);
        errorEvent.errorCode = exception.getCode();
        errorEvent.description = exception.getMessage();
        tarEventListener.error(errorEvent);
        archiveEngine.reportError(exception);
      }
      filename[0] = e.filename;
      overwrite[0] = e.overwrite;
    }
  }
 
  /**
   * data reaches the listener as the same array object, not a copy.
   */
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (tarEventListener != null) {
      TarProgressEvent e = new TarProgressEvent(this);
      e.data = data;
      e.filename = filename;
      e.bytesProcessed = bytesProcessed;
      e.percentProcessed = percentProcessed;
      try {
        tarEventListener.progress(e);
      } catch (Throwable throwable) {
        DecodeException exception = new DecodeException(throwable, -1, lookupStrings[1].concat(String.valueOf(throwable.getMessage())));
        TarErrorEvent errorEvent = new TarErrorEvent(this);
        errorEvent.errorCode = exception.getCode();
        errorEvent.description = exception.getMessage();
        tarEventListener.error(errorEvent);
        archiveEngine.reportError(exception);
      }
    }
  }

  /**
   * Transient, so a deserialized bean has no listener until one is added again.
   */
  private transient TarEventListener tarEventListener = null;

  // Sets the single event listener; one already set must be removed first.
  
  public synchronized void addTarEventListener(TarEventListener listener) throws TooManyListenersException {
    if (tarEventListener != null)
      throw new TooManyListenersException();
    tarEventListener = listener;
  }

  // Clears the event listener, whatever listener is passed.
  
  public synchronized void removeTarEventListener(TarEventListener listener) {
    tarEventListener = null;
  }

  /* 
   * Decodes the lookup strings.
   */
  private static final String[] lookupStrings;
    static {
      // Each string is decoded once at class load by XORing every character with one of five keys
      // chosen by its index modulo 5, then interned; both strings use the same key cycle.
      final String charset = "";
      final String charset1 = "";
      {
        // Index 0 names the class passed to the key checks; index 1 prefixes listener-failure
        // messages.
        String[] __strings = new String[2];
        char[] __s;
        int __i, __n;

        __s = charset.toCharArray();
        __i = 0;
        __n = __s.length;
        while (__i < __n) {
          switch (__i % 5) {
            case 0: __s[__i] ^= 93; break;
            case 1: __s[__i] ^= 0x15; break;
            case 2: __s[__i] ^= 'w'; break;
            case 3: __s[__i] ^= ' '; break;
            default: __s[__i] ^= 0x6D;
          }
          __i++;
        }
          
          __strings[0] = (new String(__s)).intern();

        __s = charset1.toCharArray();
        __i = 0;
        __n = __s.length;
        while (__i < __n) {
          switch (__i % 5) {
            case 0: __s[__i] ^= 93; break;
            case 1: __s[__i] ^= 0x15; break;
            case 2: __s[__i] ^= 'w'; break;
            case 3: __s[__i] ^= ' '; break;
            default: __s[__i] ^= 0x6D;
          }
          __i++;
        }
          
          __strings[1] = (new String(__s)).intern();

          lookupStrings = __strings;
      }
    }

  
  /* 
   * Loads a class by name.
   */
  static Class loadClass(String name) {
    // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so a missing
    // class escapes the DecodeException and Exception handlers of the callers.
    try
      {
	return Class.forName(name);
      }
    catch (ClassNotFoundException x)
      {
	throw new NoClassDefFoundError(x.getMessage());
      }
  }

} // end bean class
