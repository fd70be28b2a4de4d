/*
 * Exposes a Zip entry's attributes, comment, CRC and encryption state by reading and writing its
 * info object. The password and requested algorithm are the exception: they live in inherited
 * fields that ZipEngine reads when packing or decrypting.
 */
package PrinoLia;

import java.io.InputStream;

public class ZIPFileData extends ArchiveFileEntry {

	public ZIPFileData() {
	}

	public ZIPFileData(String compressedName) {
		super(compressedName);
	}

	public ZIPFileData(String decompressedName, String compressedName) {
		super(decompressedName, compressedName);
	}

	public ZIPFileData(String compressedName, InputStream inputStream) {
		super(compressedName, inputStream);
	}

	public int getAttributes() {
		return info.getAttributes();
	}

	public void setAttributes(int attributes) {
		info.setAttributes(attributes);
	}

	public String getComment() {
		return info.getComment();
	}

	public void setComment(String comment) {
		info.setComment(comment);
	}

	public long getCRC() {
		return info.getCrc();
	}

	/**
	 * For an entry read as AES this reports the stored strength, 1 to 3. Otherwise it returns the
	 * value set for writing, where zero means pack falls back to the engine's own setting.
	 */
	public int getEncryptionAlgorithm() {
		return info.isAes() ? info.getAesStrength() : encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(int algorithm) {
		encryptionAlgorithm = algorithm;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password != null ? password : "";
	}

	public boolean getPasswordRequired() {
		return info.isEncrypted();
	}
}
