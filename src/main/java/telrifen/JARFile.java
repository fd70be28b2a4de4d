/*
 * Wraps a single archive entry as a public object. Every accessor forwards to the one
 * ArchiveFileEntry held in delegate. The package-private constructor and getDelegate let
 * JARFileList convert between wrapper and entry by reference. clone wraps a clone of the entry
 * rather than sharing it.
 */
package telrifen;

import PrinoLia.ArchiveFileEntry;
import PrinoLia.DecodeException;

import java.io.InputStream;

public class JARFile implements Cloneable {


  private ArchiveFileEntry delegate = null;
  public JARFile() {
    delegate = new ArchiveFileEntry();
  }

  public JARFile(String name) {
    delegate = new ArchiveFileEntry(name);
  }

public JARFile(String decompressedName, String compressedName) {
    delegate = new ArchiveFileEntry(decompressedName, compressedName);
  }

  public JARFile(String name, InputStream stream) {
    delegate = new ArchiveFileEntry(name, stream);
  }

  /**
   * Shares the given entry instead of copying it, so changes made through this wrapper are seen by
   * the entry and by any other wrapper around it.
   */
  JARFile(ArchiveFileEntry entry) {
    delegate = entry;
  }

  ArchiveFileEntry getDelegate() {
    return delegate;
  }

  public long getCompressedDate() {
    return delegate.getCompressedDate();
  }

  /**
   * Converts the entry's DecodeException into a TelriFenException, which keeps the message and
   * code. Every setter below follows the same pattern.
   */
  public void setCompressedDate(long date)
      throws TelriFenException {
    try {
      delegate.setCompressedDate(date);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }

  public String getCompressedName() {
    return delegate.getCompressedName();
  }

  public void setCompressedName(String name)
      throws TelriFenException {
    try {
      delegate.setCompressedName(name);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }

  public long getCompressedSize() {
    return delegate.getCompressedSize();
  }

  public String getDecompressedName() {
    return delegate.getDecompressedName();
  }

  public void setDecompressedName(String name)
      throws TelriFenException {
    try {
      delegate.setDecompressedName(name);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  public long getDecompressedSize() {
    return delegate.getDecompressedSize();
  }


  public InputStream getInputStream() {
    return delegate.getInputStream();
  }

  public void setInputStream(InputStream stream)
      throws TelriFenException {
    try {
      delegate.setInputStream(stream);
    } catch (DecodeException exception) {
      throw new TelriFenException(exception);
    }
  }


  /**
   * Clones the entry, not just the wrapper, so the copy and the original no longer share a
   * delegate. A CloneNotSupportedException from the entry passes straight to the caller.
   */
  public Object clone()
      throws CloneNotSupportedException {

    return (new JARFile((ArchiveFileEntry) (delegate.clone())));
  }

}
