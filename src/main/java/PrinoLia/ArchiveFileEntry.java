/*
 * Describes one archive entry. Its stored name, date and sizes live in a ZipEntryInfo, beside the
 * local file name, an optional stream to compress from, a password and an encryption algorithm.
 * The compressed-name, date and size accessors all forward to that info object. For that reason
 * clone gives the copy its own info, while the stream and archive bytes stay shared by reference.
 */
package PrinoLia;

import java.io.InputStream;

public class ArchiveFileEntry implements Cloneable {

	/**
	 * Starts with an empty name so the getters work before any name is set.
	 */
	ZipEntryInfo info = new ZipEntryInfo("");

	String decompressedName = "";

	InputStream inputStream;

	String password = "";

	int encryptionAlgorithm;

	// the archive that holds this entry's data, null while it is still to be compressed
	byte archive[];

	public ArchiveFileEntry() {
	}

	public ArchiveFileEntry(String compressedName) {
		info.setName(compressedName);
	}

	/**
	 * decompressedName is the local path and compressedName the name in the archive, as
	 * JarEngine's manifest entry shows.
	 */
	public ArchiveFileEntry(String decompressedName, String compressedName) {
		this(compressedName);
		this.decompressedName = decompressedName;
	}

	public ArchiveFileEntry(String compressedName, InputStream inputStream) {
		this(compressedName);
		this.inputStream = inputStream;
	}

	public Object clone() {
		try {
			ArchiveFileEntry copy = (ArchiveFileEntry) super.clone();
			copy.info = (ZipEntryInfo) info.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cloneable is implemented, so this branch is not expected to run; it wraps the
			// checked exception in the unchecked DecodeException.
			throw new DecodeException(e);
		}
	}

	public long getCompressedDate() {
		return info.getLastModifiedTime();
	}

	public void setCompressedDate(long date) {
		info.setLastModified(date);
	}

	public String getCompressedName() {
		return info.getName();
	}

	public void setCompressedName(String name) {
		info.setName(name);
	}

	public long getCompressedSize() {
		return info.getCompressedSize();
	}

	public String getDecompressedName() {
		return decompressedName;
	}

	public void setDecompressedName(String name) {
		decompressedName = name;
	}

	public long getDecompressedSize() {
		return info.getUncompressedSize();
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}
}
