/*
 * The base for hash implementations: reset, update with data, then digest; hashSize and hashValue
 * are left to subclasses.
 */
package PrinoLia;

public abstract class HashAlgorithm {

	protected int hashSize;

	protected byte hashValue[];

	public abstract void reset() throws HashException;

	protected abstract byte[] digest();

	protected abstract void update(byte data[], int offset, int length);
}
