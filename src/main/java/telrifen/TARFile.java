/*
 * Public wrapper around a PrinoLia.TarEntry holding one archive entry's names, sizes, date,
 * permissions and link targets. Getters read straight from the entry; each setter forwards to it
 * and rethrows a DecodeException as TelriFenException, so callers handle one checked type. The
 * package-private constructor and getEntry let TARFileList wrap and unwrap entries.
 */
package telrifen;

import PrinoLia.DecodeException;
import PrinoLia.TarEntry;

import java.io.InputStream;

public class TARFile implements Cloneable {

    private TarEntry entry = null;

    public TARFile() {
        entry = new TarEntry();
    }

    public TARFile(String compressedName) {
        entry = new TarEntry(compressedName);
    }

    /**
     * Calling this or the stream constructor with a literal null second argument does not compile
     * as it is ambiguous; cast the null to String or InputStream.
     */
    public TARFile(String compressedName, String decompressedName) {
        entry = new TarEntry(compressedName, decompressedName);
    }

    /**
     * Here the first argument is the decompressed name, unlike the two-string constructor, where
     * the first is the compressed name.
     */
    public TARFile(String decompressedName, InputStream inputStream) {
        entry = new TarEntry(decompressedName, inputStream);
    }

    TARFile(TarEntry entry) {
        this.entry = entry;
    }

    TarEntry getEntry() {
        return this.entry;
    }

    public long getCompressedDate() {
        return this.entry.getCompressedDate();
    }

    /**
     * The entry may reject the date with DecodeException, which reaches the caller wrapped in
     * TelriFenException.
     */
    public void setCompressedDate(long compressedDate) throws TelriFenException {
        try {
            this.entry.setCompressedDate(compressedDate);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    public String getCompressedName() {
        return this.entry.getCompressedName();
    }

    public void setCompressedName(String compressedName) throws TelriFenException {
        try {
            this.entry.setCompressedName(compressedName);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    /**
     * Has no setter; the size is whatever the entry reports.
     */
    public long getCompressedSize() {
        return this.entry.getCompressedSize();
    }

    public String getDecompressedName() {
        return this.entry.getDecompressedName();
    }

    public void setDecompressedName(String decompressedName) throws TelriFenException {
        try {
            this.entry.setDecompressedName(decompressedName);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    /**
     * Has no setter either; it is read from the entry.
     */
    public long getDecompressedSize() {
        return this.entry.getDecompressedSize();
    }

    public String getHardLinkName() {
        return this.entry.getHardLinkName();
    }

    public void setHardLinkName(String hardLinkName) throws TelriFenException {
        try {
            this.entry.setHardLinkName(hardLinkName);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    public String getPermissions() {
        return this.entry.getPermissions();
    }

    /**
     * Permissions are passed as a String and may be rejected by the entry, which surfaces as
     * TelriFenException.
     */
    public void setPermissions(String permissions) throws TelriFenException {
        try {
            this.entry.setPermissions(permissions);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    public String getSymLinkName() {
        return this.entry.getSymLinkName();
    }

    public void setSymLinkName(String symLinkName) throws TelriFenException {
        try {
            this.entry.setSymLinkName(symLinkName);
        } catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }

    /**
     * Wraps a clone of the entry, so the copy holds a different TarEntry from this object.
     */
    public Object clone() throws CloneNotSupportedException {
        return new TARFile((TarEntry) this.entry.clone());
    }
}
