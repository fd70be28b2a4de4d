/*
 * An unchecked exception with no message or code, which HashAlgorithm.reset declares.
 */
package PrinoLia;

public class HashException extends RuntimeException {
}
