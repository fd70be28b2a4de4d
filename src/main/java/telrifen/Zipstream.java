/*
 * Compression bean that delegates its settings and its work to a ZipstreamCore engine, and gates
 * the work behind a one-time runtime-key check. Setters wrap the engine's DecodeException in
 * TelriFenException. Each of compressData, decompressData, config, getCompressionStream and
 * getDecompressionStream first runs RuntimeKeyChecker.checkRuntimeKey with the stored key unless
 * an earlier call already passed. The key is either set by the caller or fetched from a
 * machine-key check in getRuntimeLicense. The class passed to both checks is loaded by name on
 * first use and cached in a static field shared by all instances.
 */
package telrifen;

import PrinoLia.RuntimeKeyChecker;
import PrinoLia.DecodeException;
import PrinoLia.ZipstreamCore;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Zipstream implements Serializable {

  private transient String label = null;

  public static final int sfDeflate = 0;

  public static final int sfZlib = 1;

  public static final int sfGzip = 2;

  /**
   * Not transient, so the engine is serialized with the bean and carries its settings across.
   */
  private ZipstreamCore engine = null;
  /**
   * At most one listener is held; the add method rejects a second one.
   */
  private transient ZipstreamEventListener eventListener = null;

  /**
   * Null means no key has been set or fetched; an empty string is never kept here.
   */
  private String runtimeLicense = null;

  /**
   * Not transient, so a deserialized instance remembers whether the check already passed.
   */
  private boolean licenseChecked = false;

  static Class runtimeLicenseClass;

  private static final String runtimeClassName = decode("");

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String about) { }
  
  /**
   * The engine's initializing flag is raised while the defaults (close base stream, level 4,
   * deflate format) are applied. It is lowered after the try, so it ends up false even when one of
   * the setters throws.
   */
  public Zipstream() {
    try {
      engine = new ZipstreamCore(this, this);
      engine.initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setCloseBaseStream(true);
      engine.setCompressionLevel(4);
      engine.setStreamFormat(sfDeflate);
    } catch (DecodeException e) {
    }
    engine.initializing = false;
  }

  /**
   * Returns whether close the underlying stream.
   *
   **/
  public boolean isCloseBaseStream() {
    return engine.isCloseBaseStream();
  }
  
  /**
   * Sets whether close the underlying stream.
   *
   **/
  public void setCloseBaseStream(boolean closeBaseStream)
      throws TelriFenException {
    try {
      engine.setCloseBaseStream(closeBaseStream);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * returns the compression level
   */
  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }

  /**
   * sets the compression level
   */
  public void setCompressionLevel(int compressionLevel)
      throws TelriFenException {
    try {
      engine.setCompressionLevel(compressionLevel);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Represents the format of stream to use.
   * <ul>
   * <li> <i>sfDeflate (0)</i> - Deflate (Default)</li>
   * <li> <i>sfZlib (1)</i> - Zlib</li>
   * <li> <i>sfGzip (2)</i> - Gzip</li>
   * </ul>
   */
  public int getStreamFormat() {
    return engine.getStreamFormat();
  }

  /**
   * Represents the format of stream to use.
   * <ul>
   * <li> <i>sfDeflate (0)</i> - Deflate (Default)</li>
   * <li> <i>sfZlib (1)</i> - Zlib</li>
   * <li> <i>sfGzip (2)</i> - Gzip</li>
   * </ul>
   */
  public void setStreamFormat(int streamFormat)
      throws TelriFenException {
    try {
      engine.setStreamFormat(streamFormat);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Runtime license key.
   */
  public String getRuntimeLicense() {
    // A key that was set or fetched earlier is returned without running the check again.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      return runtimeLicense;
    }
    try {
      // If the check throws, runtimeLicense stays null and the method returns an empty string. A
      // successful fetch is cached, so later calls return it directly.
      runtimeLicense = RuntimeKeyChecker.checkMachineKey(
        38,
        (runtimeLicenseClass == null) ?
          runtimeLicenseClass =
            loadClass(runtimeClassName) :
          runtimeLicenseClass,
        new int[1]
      );
    } catch (Exception e) {
    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Runtime license key.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      this.runtimeLicense = runtimeLicense;
    }
    // An empty string clears the stored key, so the next getRuntimeLicense call asks the
    // machine-key check again.
    if (runtimeLicense.equals("")) {
      this.runtimeLicense = null;
    }
  }

  /**
   * Compresses the given data.
   *
   * @param data the data to compress.
   * @return the compressed data.
   */
  public byte[] compressData(byte[] data)
      throws TelriFenException {
    try {
      // The flag is set only after the check returns normally, so a failing check is retried on
      // every later call until one passes.
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(
          38,
          (runtimeLicenseClass == null) ?
            runtimeLicenseClass =
              loadClass(runtimeClassName) :
            runtimeLicenseClass,
          runtimeLicense
        );
        licenseChecked = true;
      }
      return engine.compressData(data);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Looks up a setting on the engine by name, behind the same one-time key check as the data
   * methods.
   */
  public String config(String propertyName)
      throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(
          38,
          (runtimeLicenseClass == null) ?
            runtimeLicenseClass =
              loadClass(runtimeClassName) :
            runtimeLicenseClass,
          runtimeLicense
        );
        licenseChecked = true;
      }
      return engine.config(propertyName);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Decompresses the given data.
   *
   * @param compressedData the compressed data.
   * @return the decompressed data.
   */
  public byte[] decompressData(byte[] compressedData)
      throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(
          38,
          (runtimeLicenseClass == null) ?
            runtimeLicenseClass =
              loadClass(runtimeClassName) :
            runtimeLicenseClass,
          runtimeLicense
        );
        licenseChecked = true;
      }
      return engine.decompressData(compressedData);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Returns a compression stream over the given stream.
   *
   * @param baseStream the underlying stream.
   * @return the compression stream.
   */
  public OutputStream getCompressionStream(OutputStream baseStream)
      throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(
          38,
          (runtimeLicenseClass == null) ?
            runtimeLicenseClass =
              loadClass(runtimeClassName) :
            runtimeLicenseClass,
          runtimeLicense
        );
        licenseChecked = true;
      }
      // The returned stream comes from the engine, which also decides whether closing it closes
      // baseStream (see setCloseBaseStream).
      return engine.getCompressionStream(baseStream);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Returns a decompression stream over the given stream.
   *
   * @param compressedStream the underlying stream.
   * @return the decompression stream.
   */
  public InputStream getDecompressionStream(InputStream compressedStream)
      throws TelriFenException {
    try {
      if (!licenseChecked) {
        RuntimeKeyChecker.checkRuntimeKey(
          38,
          (runtimeLicenseClass == null) ?
            runtimeLicenseClass =
              loadClass(runtimeClassName) :
            runtimeLicenseClass,
          runtimeLicense
        );
        licenseChecked = true;
      }
      return engine.getDecompressionStream(compressedStream);
    } catch (DecodeException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * A second listener is refused while one is registered; remove it first.
   */
  public synchronized void addZipstreamEventListener(ZipstreamEventListener listener)
      throws TooManyListenersException {
    if (eventListener != null)
      throw new TooManyListenersException();
    eventListener = listener;
  }

  /**
   * Clears the listener whatever argument is passed, even one that was never added.
   */
  public synchronized void removeZipstreamEventListener(ZipstreamEventListener listener) {
    eventListener = null;
  }

  /**
   * Wraps a failed lookup as NoClassDefFoundError. Being an Error, it is not caught by the catch
   * (Exception) in getRuntimeLicense.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // XORs each character with a repeating five-value key
  private static String decode(String data) {
    // Each character is XORed with the key entry chosen by its index mod 5, e.g. index 6 uses the
    // second entry.
    char[] chars = data.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] ^= (char) ((i % 5 == 0) ? 114 :
                          (i % 5 == 1) ? 46 :
                          (i % 5 == 2) ? 53 :
                          (i % 5 == 3) ? 7 : 43);
    }
    return new String(chars).intern();
  }
}
