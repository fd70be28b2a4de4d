/*
 * Encrypts and decrypts whole Zip entry payloads in memory through the static encrypt and decrypt
 * methods. Strength 0 runs the PKZIP stream cipher over a 12-byte header plus data, using a fresh
 * ZipCipher instance per call to hold the three rolling keys. Strengths 1 to 3 derive keys with
 * PBKDF2, apply AES in counter mode and append a truncated HMAC-SHA1.
 */
package PrinoLia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Traditional PKZIP encryption (strength 0) and WinZip AES, AE-2 (strength 1, 2, 3: 128, 192, 256 bits).
class ZipCipher {

	/**
	 * Standard CRC-32 lookup table over the reflected polynomial, used by update to stir the first
	 * and third keys.
	 */
	private static final int CRC_TABLE[] = new int[256];

	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	private final int keys[] = {0x12345678, 0x23456789, 0x34567890};

	private ZipCipher(String password) {
		byte bytes[] = password.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
			update(bytes[i] & 255);
	}

	private void update(int b) {
		keys[0] = keys[0] >>> 8 ^ CRC_TABLE[(keys[0] ^ b) & 255];
		keys[1] = (keys[1] + (keys[0] & 255)) * 134775813 + 1;
		keys[2] = keys[2] >>> 8 ^ CRC_TABLE[(keys[2] ^ keys[1] >>> 24) & 255];
	}

	private void crypt(byte data[], boolean encrypt) {
		for (int i = 0; i < data.length; i++) {
			// The keystream byte depends only on the low 16 bits of the third key, with bit 1
			// forced on.
			int t = (keys[2] | 2) & 0xffff, c = data[i] & 255, k = (t * (t ^ 1)) >>> 8 & 255;
			data[i] = (byte) (c ^ k);
			// Both directions feed the plaintext byte into the keys: c when encrypting, c ^ k when
			// decrypting.
			update(encrypt ? c : c ^ k);
		}
	}

	static byte[] encrypt(byte data[], String password, int strength, int check) {
		if (strength == 0) {
			// The 12-byte header is random except its last byte, which holds the check byte that
			// decrypt compares to detect a wrong password.
			byte out[] = new byte[data.length + 12];
			RANDOM.nextBytes(out);
			out[11] = (byte) check;
			System.arraycopy(data, 0, out, 12, data.length);
			new ZipCipher(password).crypt(out, true);
			return out;
		}
		// Salt is 8, 12 or 16 bytes for strength 1, 2 or 3. Output is salt, 2-byte verifier,
		// ciphertext, then a 10-byte MAC, so 100 bytes at strength 3 become 16 + 2 + 100 + 10 =
		// 128.
		int saltLength = 4 + 4 * strength;
		byte salt[] = new byte[saltLength];
		RANDOM.nextBytes(salt);
		byte keys[] = aesKeys(password, salt, strength);
		byte out[] = new byte[saltLength + 2 + data.length + 10];
		System.arraycopy(salt, 0, out, 0, saltLength);
		System.arraycopy(keys, keys.length - 2, out, saltLength, 2);
		System.arraycopy(data, 0, out, saltLength + 2, data.length);
		ctr(keys, strength, out, saltLength + 2, data.length);
		// The MAC covers the ciphertext, not the plaintext, and only its first 10 bytes are kept.
		System.arraycopy(mac(keys, strength, out, saltLength + 2, data.length), 0, out, out.length - 10, 10);
		return out;
	}

	static byte[] decrypt(byte data[], int offset, int length, String password, int strength, int check) {
		if (strength == 0) {
			if (length < 12)
				throw new ZipException(ZipEngine.ERR_FORMAT, "truncated entry");
			byte out[] = Arrays.copyOfRange(data, offset, offset + length);
			new ZipCipher(password).crypt(out, false);
			if ((out[11] & 255) != check)
				throw new ZipException(ZipEngine.ERR_PASSWORD, "wrong password");
			return Arrays.copyOfRange(out, 12, out.length);
		}
		// size inverts the encrypt layout by subtracting salt, verifier and MAC from the total
		// length; it is negative when the input is too short to hold them.
		int saltLength = 4 + 4 * strength, start = offset + saltLength + 2, size = length - saltLength - 12;
		if (size < 0)
			throw new ZipException(ZipEngine.ERR_FORMAT, "truncated entry");
		byte keys[] = aesKeys(password, Arrays.copyOfRange(data, offset, offset + saltLength), strength);
		if (keys[keys.length - 2] != data[start - 2] || keys[keys.length - 1] != data[start - 1])
			throw new ZipException(ZipEngine.ERR_PASSWORD, "wrong password");
		// The MAC is compared with MessageDigest.isEqual before anything is decrypted, so altered
		// data fails with ERR_CRC and yields no output.
		if (!MessageDigest.isEqual(Arrays.copyOf(mac(keys, strength, data, start, size), 10),
				Arrays.copyOfRange(data, start + size, start + size + 10)))
			throw new ZipException(ZipEngine.ERR_CRC, "authentication failed");
		byte out[] = Arrays.copyOfRange(data, start, start + size);
		ctr(keys, strength, out, 0, size);
		return out;
	}

	// encryption key, authentication key, 2-byte password verifier
	private static byte[] aesKeys(String password, byte salt[], int strength) {
		try {
			// Derives 18 + 16 * strength bytes with 1000 iterations. At strength 3 that is 66
			// bytes: a 32-byte AES key, a 32-byte MAC key and the 2-byte verifier.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, (18 + 16 * strength) * 8))
					.getEncoded();
		} catch (GeneralSecurityException e) {
			throw new DecodeException(e);
		}
	}

	private static void ctr(byte keys[], int strength, byte data[], int offset, int length) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 8 + 8 * strength, "AES"));
			byte counter[] = new byte[16], stream[] = new byte[16];
			for (int i = 0; i < length; i++) {
				if ((i & 15) == 0) {
					// Increments the 16-byte counter as a little-endian number before each block,
					// so the first block uses counter value 1.
					for (int j = 0; j < 16 && ++counter[j] == 0; j++)
						;
					aes.update(counter, 0, 16, stream, 0);
				}
				data[offset + i] ^= stream[i & 15];
			}
		} catch (GeneralSecurityException e) {
			throw new DecodeException(e);
		}
	}

	private static byte[] mac(byte keys[], int strength, byte data[], int offset, int length) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The MAC key sits right after the AES key and has the same length: 16 bytes at
			// strength 1, 32 at strength 3.
			mac.init(new SecretKeySpec(keys, 8 + 8 * strength, 8 + 8 * strength, "HmacSHA1"));
			mac.update(data, offset, length);
			return mac.doFinal();
		} catch (GeneralSecurityException e) {
			throw new DecodeException(e);
		}
	}
}
