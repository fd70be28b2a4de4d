package telrifen;

import PrinoLia.DecodeException;
import PrinoLia.ZIPFileData;

import java.io.InputStream;

/**
 * The ZIPFile type provides information about entries in a Zipfile.
 * 
 */
public class ZIPFile implements Cloneable {
    public static final int eaDefault = 0;
    public static final int eaAESWeak = 1;
    public static final int eaAESStrong = 2;
    public static final int eaAESMaximum = 3;

    private ZIPFileData delegate = null;

    public ZIPFile() {
        delegate = new ZIPFileData();
    }

    public ZIPFile(String compressedName) {
        delegate = new ZIPFileData(compressedName);
    }

    public ZIPFile(String decompressedName, String compressedName) {
        delegate = new ZIPFileData(decompressedName, compressedName);
    }

    public ZIPFile(String compressedName, InputStream inputStream) {
        delegate = new ZIPFileData(compressedName, inputStream);
    }

    /** Constructor.
     * Used to create Java-wrapper objects around delegate objects.
     * Not for public use.
     */
    ZIPFile(ZIPFileData newDelegate) {
        delegate = newDelegate;
    }

    ZIPFileData getDelegate() {
        return delegate;
    }

    /**
     * The attributes of the file.
     * 
     */
    public int getAttributes() {
        return delegate.getAttributes();
    }
    public void setAttributes(int propVal) throws TelriFenException {
        try {
            delegate.setAttributes(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The file comment.
     * 
     */
    public String getComment() {
        return delegate.getComment();
    }
    public void setComment(String propVal) throws TelriFenException {
        try {
            delegate.setComment(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The date the archive file was compressed in UNIX format.
     * 
     */
    public long getCompressedDate() {
        return delegate.getCompressedDate();
    }
    public void setCompressedDate(long propVal) throws TelriFenException {
        try {
            delegate.setCompressedDate(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The path and name of the file, as stored in the archive.
     * 
     */
    public String getCompressedName() {
        return delegate.getCompressedName();
    }
    public void setCompressedName(String propVal) throws TelriFenException {
        try {
            delegate.setCompressedName(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The size of the file as it is stored within the archive.
     * 
     */
    public long getCompressedSize() {
        return delegate.getCompressedSize();
    }
    /**
     * The CRC (cyclical redundancy check) of the file.
     * 
     */
    public long getCRC() {
        return delegate.getCRC();
    }
    /**
     * The path and name of the file as stored on the disk or file system.
     * 
     */
    public String getDecompressedName() {
        return delegate.getDecompressedName();
    }
    public void setDecompressedName(String propVal) throws TelriFenException {
        try {
            delegate.setDecompressedName(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * The file size of the decompressed file on disk.
     * 
     */
    public long getDecompressedSize() {
        return delegate.getDecompressedSize();
    }
    /**
     * Selects the encryption algorithm to use to encrypt the file.
     * 
     */
    public int getEncryptionAlgorithm() {
        return delegate.getEncryptionAlgorithm();
    }
    public void setEncryptionAlgorithm(int propVal) throws TelriFenException {
        try {
            delegate.setEncryptionAlgorithm(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    public InputStream getInputStream() {
        return delegate.getInputStream();
    }
    public void setInputStream(InputStream propVal) throws TelriFenException {
        try {
            delegate.setInputStream(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * A password used to encrypt or decrypt the file.
     * 
     */
    public String getPassword() {
        return delegate.getPassword();
    }
    public void setPassword(String propVal) throws TelriFenException {
        try {
            delegate.setPassword(propVal);
        }
        catch (DecodeException e) {
            throw new TelriFenException(e);
        }
    }
    /**
     * Specifies whether the entry is password protected.
     * 
     */
    public boolean getPasswordRequired() {
        return delegate.getPasswordRequired();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ZIPFile((ZIPFileData) delegate.clone());
    }
}
