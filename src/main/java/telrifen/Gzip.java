/*
 * Exposes a GzipEngine as a bean with properties and operations, rethrowing each engine
 * DecodeException as a TelriFenException. The instance hands itself to the engine as the event
 * sink, so engine callbacks arrive at the fire* methods, which build an event, pass it to the
 * single registered listener, and copy back any fields the listener may change into the
 * one-element arrays the engine supplied. Each operation and stream setter first runs
 * RuntimeKeyChecker.checkRuntimeKey unless licenseChecked is already true, and sets that flag only
 * after the check returns. The class used for the key checks is resolved lazily from strings[0]
 * and cached in gzipClass.
 */
package telrifen;

import PrinoLia.GzipEngine;
import PrinoLia.RuntimeKeyChecker;
import PrinoLia.DecodeException;
import PrinoLia.GzipEventSink;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Implements GzipEventSink so the engine can call back into the fire* methods below; the listener
 * and key fields are transient and are not serialized.
 */
public class Gzip implements GzipEventSink, Serializable {

  private transient String runtimeKey = null;

/**
 * Returns the shared text held by AboutPropertyEditor rather than anything stored per instance.
 */
public String getAbout() {
  return AboutPropertyEditor.getAboutText();
}

/**
 * Ignores its argument, so About stays fixed while still having the setter pair bean tools look
 * for.
 */
public void setAbout(String s) {}

  /**
   *  A compression method.
   *  The default value is cmDeflate.
   *  Possible values are:
   * 
<ul>
  <li><code>cmDeflate (0)</code></li>
  <li><code>cmLZCCompress (1)</code></li>
</ul>
   * 
   */
  public static final int cmDeflate = 0;
  public static final int cmLZCCompress = 1;

  /**
   * Class used in every key check, loaded on first use through loadClass and cached; being static,
   * it is shared by all Gzip instances.
   */
  static Class gzipClass;
  
  /**
   * Does all the actual work; created in the constructor with this object as both of its first two
   * arguments.
   */
  private GzipEngine engine = null;
  /**
   * Holds at most one listener; null means every fire* method returns without doing anything.
   */
  private transient GzipEventListener eventListener = null;
  /**
   * Key returned by getRuntimeLicense and passed to checkRuntimeKey; null or empty means none has
   * been set or found.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after a checkRuntimeKey call returns, so until then every guarded method
   * repeats the check.
   */
  private boolean licenseChecked = false;

  /**
   * Applies defaults through the engine setters: level 4, cmDeflate, and empty strings for every
   * path and name.
   */
  public Gzip() {
    try {
      engine = new GzipEngine(this, this);
      // Kept true while the defaults below are applied and cleared afterwards.
      engine.initializing = true;

      // Tells the engine whether java.beans reports a GUI, as in a visual builder.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setArchiveFile("");
      engine.setCompressionLevel(4); 
      engine.setCompressionMethod(cmDeflate); 
      engine.setExtractToPath("");
      engine.setFileCompressedName("");
      engine.setFileDecompressedName("");
    }
    catch (DecodeException e) { }

    // Runs even when a default setter threw, since the catch above swallows the DecodeException;
    // the defaults applied before the failure remain.
    engine.initializing = false;
  }

  /**
   *  The path for the gzip archive.
   * 
   */
  public String getArchiveFile() {
    return engine.getArchiveFile();
  }
  /**
   * Same pattern as every setter here: the engine does the validation, and a DecodeException comes
   * back wrapped in TelriFenException.
   */
  public void setArchiveFile(String archiveFile) throws TelriFenException {
    try {
      engine.setArchiveFile(archiveFile);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  The compression level that will be used.
   *  The default value is 4.
   *  Different levels tradeoff speed with the degree of compression.
   * 
   */
  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }
  /**
   * No range check here; whether a level is accepted is decided by the engine.
   */
  public void setCompressionLevel(int compressionLevel) throws TelriFenException {
    try {
      engine.setCompressionLevel(compressionLevel);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  The compression method that will be used.
   *  The default value is cmDeflate.
   *  Possible values are:
   * 
<ul>
  <li><code>cmDeflate (0)</code></li>
  <li><code>cmLZCCompress (1)</code></li>
</ul>
   * 
   */
  public int getCompressionMethod() {
    return engine.getCompressionMethod();
  }
  /**
   * Expects cmDeflate (0) or cmLZCCompress (1); the engine decides what happens with any other
   * value.
   */
  public void setCompressionMethod(int compressionMethod) throws TelriFenException {
    try {
      engine.setCompressionMethod(compressionMethod);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  The path for an extracted gzip archive.
   *  This property tells the component where to extract gzip archive.
   * 
   */
  public String getExtractToPath() {
    return engine.getExtractToPath();
  }
  public void setExtractToPath(String extractToPath) throws TelriFenException {
    try {
      engine.setExtractToPath(extractToPath);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  This read-only property contains the timestamp of the compressed file.
   *  This field represents the date/time value as a 64-bit integer.
   * 
   */
  public long getFileCompressedDate() {
    return engine.getFileCompressedDate();
  }

  /**
   *  The name of the compressed file.
   *  This property should be set before compressing a file with the Compress
   *  method.
   * 
   */
  public String getFileCompressedName() {
    return engine.getFileCompressedName();
  }
  public void setFileCompressedName(String fileCompressedName) throws TelriFenException {
    try {
      engine.setFileCompressedName(fileCompressedName);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  The path + name of a file that will be decompressed.
   *  When <tt>extract</tt> is called the file specified by this property will be
   *  decompressed.
   * 
   */
  public String getFileDecompressedName() {
    return engine.getFileDecompressedName();
  }
  public void setFileDecompressedName(String fileDecompressedName) throws TelriFenException {
    try {
      engine.setFileDecompressedName(fileDecompressedName);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  This read-only property returns true if there is more data to process.
   * 
   */
  public boolean isHasMoreData() {
    return engine.isHasMoreData();
  }

  /**
   * Returns the stored key if one is non-empty; otherwise asks checkMachineKey for one and caches
   * the result.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      // Any exception from the machine-key lookup or the class load is swallowed, leaving
      // runtimeLicense unchanged.
      runtimeLicense = RuntimeKeyChecker.checkMachineKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, new int[1]);
    }
    catch(Exception ex) {
    }

    // Callers always get a String, "" when no key was found.
    return (runtimeLicense == null) ? ("") : runtimeLicense;
  }

  /**
   * A non-empty key replaces the stored one; an empty string clears it, so the next
   * getRuntimeLicense looks the key up again.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }

    if (key.equals("")) {
      runtimeLicense = null;
    }
  }

  /**
   * Runs the runtime-key check on first use, then asks the engine to stop the current operation.
   */
  public void abort() throws TelriFenException {
    try {
      if (!licenseChecked) {
        // Loads and caches gzipClass on the first check made by any instance; later checks reuse
        // it.
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        // Set only after the check returns, so a failing check is retried by the next guarded
        // call.
        licenseChecked = true;
      }

      engine.abort();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  public void append() throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.append();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Requires the key check like the other operations, then delegates compression to the engine.
   */
  public void compress() throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.compress();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  Passes a configuration string to the component and returns the result.
   * 
   */
  public String config(String configurationString) throws TelriFenException {
    // Returns the engine's reply to the configuration string unchanged.
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.config(configurationString);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  Extracts an archive.
   * 
   */
  public void extract() throws TelriFenException {
    // Decompression is done by the engine; extractAll below differs only in the engine method it
    // calls.
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.extract();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  Extracts all archives.
   * 
   */
  public void extractAll() throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.extractAll();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  This method scans an archive.
   * 
   */
  public void scan() throws TelriFenException {
    // Runs the key check, then lets the engine scan; results reach the caller through the listener
    // events.
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.scan();
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  Sets an input stream that contains the archive file.
   * 
   */
  public void setArchiveInputStream(InputStream archiveInput) throws TelriFenException {
    // Unlike the property setters, the stream setters go through the key check before handing the
    // stream to the engine.
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.setArchiveInputStream(archiveInput);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  Sets an output stream for the archive.
   * 
   */
  public void setArchiveOutputStream(OutputStream archiveOutput) throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.setArchiveOutputStream(archiveOutput);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   *  This is an input stream that contains the file to
   * compress, or the file to extract.
   * 
   */
  public void setFileInputStream(InputStream fileInput) throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(32, gzipClass == null ? (gzipClass = loadClass(Gzip.strings[0])) : gzipClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.setFileInputStream(fileInput);
    }
    catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /* This following method fires when the component begins processing a file. */
  public void fireBeginFile(int index, boolean[] skip) {
    // The skip flag is passed as a one-element array so the listener's choice can be written back
    // for the engine to read.
    if (eventListener != null) {
      GzipBeginFileEvent event = new GzipBeginFileEvent(this);
      event.index = index;
      event.skip = skip[0];

      try {
        eventListener.beginFile(event);
      }
      catch (Throwable t) {
        // Listener failures become a DecodeException with code -1 whose message is strings[1]
        // followed by the failure message; String.valueOf turns a null message into "null".
        DecodeException e = new DecodeException(t, -1, Gzip.strings[1].concat(String.valueOf(t.getMessage())));
        GzipErrorEvent errorEvent = new GzipErrorEvent(this);
        errorEvent.errorCode = e.getCode();
        errorEvent.description = e.getMessage();
        // The failure goes first to the listener's own error callback and then to the engine
        // through reportError.
        eventListener.error(errorEvent);
        engine.reportError(e);
      }

      // Copied back even when the listener threw, so any change it made to skip before failing
      // still reaches the engine.
      skip[0] = event.skip;
    }
  }

  /* This following method fires as soon as the component finishes processing a file. */
  public void fireEndFile(int index) {
    if (eventListener != null) {
      GzipEndFileEvent event = new GzipEndFileEvent(this);
      event.index = index;

      try {
        eventListener.endFile(event);
      }
      catch (Throwable t) {
        // Handles listener failures the same way as fireBeginFile.
        DecodeException e = new DecodeException(t, -1, Gzip.strings[1].concat(String.valueOf(t.getMessage())));
        GzipErrorEvent errorEvent = new GzipErrorEvent(this);
        errorEvent.errorCode = e.getCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(e);
      }

    }
  }

  /* This following method fires when an error occurs. */
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
    // The ignore flag travels in a one-element array, in and out, the same way as skip.
    if (eventListener != null) {
      GzipErrorEvent event = new GzipErrorEvent(this);
      event.description = description;
      event.errorCode = errorCode;
      event.index = index;
      event.filename = filename;
      event.ignore = ignore[0];

      try {
        eventListener.error(event);
      }
      catch (Throwable t) {
        // Only reportError is used here; calling the listener's error callback again would send
        // the failure back into the method that just threw.
        DecodeException e = new DecodeException(t, -1, Gzip.strings[1].concat(String.valueOf(t.getMessage())));
        engine.reportError(e);
      }

      // Whatever the listener left in ignore is returned to the engine.
      ignore[0] = event.ignore;
    }
  }

  /* This following method fires when a file is about to be overwritten. */
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (eventListener != null) {
      GzipOverwriteEvent event = new GzipOverwriteEvent(this);
      // The filename array lets the listener change the target name as well as the overwrite
      // decision.
      event.filename = filename[0];
      event.overwrite = overwrite[0];

      try {
        eventListener.overwrite(event);
      }
      catch (Throwable t) {
        DecodeException e = new DecodeException(t, -1, Gzip.strings[1].concat(String.valueOf(t.getMessage())));
        GzipErrorEvent errorEvent = new GzipErrorEvent(this);
        errorEvent.errorCode = e.getCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(e);
      }

      // Both values are written back, so the engine uses the listener's name and decision.
      filename[0] = event.filename;
      overwrite[0] = event.overwrite;
    }
  }

  /* This following method fires to report processing progress. */
  public void fireProgress(byte[] data, String filename, long diskBytes, int pctDone) {
    if (eventListener != null) {
      GzipProgressEvent event = new GzipProgressEvent(this);
      // The data array is handed over as is.
      event.data = data;
      event.filename = filename;
      event.bytesProcessed = diskBytes;
      event.percentProcessed = pctDone;

      try {
        eventListener.progress(event);
      }
      catch (Throwable t) {
        DecodeException e = new DecodeException(t, -1, Gzip.strings[1].concat(String.valueOf(t.getMessage())));
        GzipErrorEvent errorEvent = new GzipErrorEvent(this);
        errorEvent.errorCode = e.getCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Unicast: a second add while a listener is set throws TooManyListenersException instead of
   * replacing the first.
   */
  public synchronized void addGzipEventListener(GzipEventListener listener) throws TooManyListenersException {
    if (eventListener != null)
      throw new TooManyListenersException();
    this.eventListener = listener;
  }

  public synchronized void removeGzipEventListener(GzipEventListener listener) {
    // Clears the single listener slot so that another listener can then be added.
    eventListener = null;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the key-check call
   * sites need no extra catch.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Decodes an obfuscated string literal. */
  private static String unscramble(String s) {
    // Builds the result from a copy of the input's characters.
    char[] cs = s.toCharArray();

    for (int i = 0; i < cs.length; i++) {
      int key;

      // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and key 40,
      // and index 5 wraps back to key 26.
      switch (i % 5) {
      case 0:
        key = 26;
        break;
      case 1:
        key = 114;
        break;
      case 2:
        key = 40;
        break;
      case 3:
        key = 106;
        break;
      default:
        key = 81;
        break;
      }

      // XOR with the same key twice restores a character, so this one method works in both
      // directions.
      cs[i] = (char)(cs[i] ^ key);
    }

    // Interned, so equal results share one String instance.
    return new String(cs).intern();
  }

  static {
    // Fills strings before any method can use it: entry 0 names the class used in key checks, and
    // entry 1 is the prefix for listener-failure messages.
    String[] s = new String[2];
    s[0] = unscramble("");
    s[1] = unscramble("");
    strings = s;
  }

  /**
   * Assigned only in the static block above, which Java permits even though this declaration comes
   * after it.
   */
  private static final String[] strings;
}
