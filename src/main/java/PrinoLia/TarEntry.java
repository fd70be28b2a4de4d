/*
 * Holds the metadata and optional input stream of one tar entry as a plain mutable record. The
 * string fields start empty rather than null, and clone gives a shallow copy that shares the
 * stream.
 */
package PrinoLia;

import java.io.InputStream;

public class TarEntry implements Cloneable {

	String compressedName = "";

	String decompressedName = "";

	/**
	 * Of the constructors, only the (String, InputStream) one sets this, and a clone refers to the
	 * same stream object.
	 */
	InputStream stream;

	long compressedDate;

	/**
	 * The two sizes have getters but no setters here, so only code in this package can fill them
	 * in.
	 */
	long compressedSize;

	long decompressedSize;

	String hardLinkName = "";

	String symLinkName = "";

	String permissions = "";

	public TarEntry() {
	}

	public TarEntry(String compressedName) {
		this.compressedName = compressedName;
	}

	public TarEntry(String compressedName, String decompressedName) {
		this.compressedName = compressedName;
		this.decompressedName = decompressedName;
	}

	/**
	 * Unlike the one- and two-string constructors, this one fills decompressedName and leaves
	 * compressedName empty.
	 */
	public TarEntry(String decompressedName, InputStream stream) {
		this.decompressedName = decompressedName;
		this.stream = stream;
	}

	public long getCompressedDate() {
		return compressedDate;
	}

	public void setCompressedDate(long compressedDate) {
		this.compressedDate = compressedDate;
	}

	public String getCompressedName() {
		return compressedName;
	}

	public void setCompressedName(String compressedName) {
		this.compressedName = compressedName;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public String getDecompressedName() {
		return decompressedName;
	}

	public void setDecompressedName(String decompressedName) {
		this.decompressedName = decompressedName;
	}

	public long getDecompressedSize() {
		return decompressedSize;
	}

	public String getHardLinkName() {
		return hardLinkName;
	}

	public void setHardLinkName(String hardLinkName) {
		this.hardLinkName = hardLinkName;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getSymLinkName() {
		return symLinkName;
	}

	public void setSymLinkName(String symLinkName) {
		this.symLinkName = symLinkName;
	}

	/**
	 * Object.clone copies fields shallowly. The CloneNotSupportedException branch cannot occur
	 * because this class implements Cloneable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new DecodeException(e);
		}
	}
}
