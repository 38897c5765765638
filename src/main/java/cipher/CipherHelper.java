/*
 * Encrypts and decrypts byte arrays with AES-GCM. Both directions hash the caller's key with
 * SHA-256 in cipher(), so key bytes of any length become a 256-bit AES key. Each encrypt draws a
 * fresh random IV, and any exception in either direction yields null.
 */
package cipher;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM with a key derived (SHA-256) from the given key bytes; the 12-byte IV leads the output. */
public class CipherHelper {
    private static final int IV_LENGTH = 12;

    public static byte[] encrypt(byte[] plain, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
            // Copying the IV into a longer array puts it at offsets 0 to 11, and the sealed bytes
            // then fill from offset 12; for example, 5 plain bytes give 12 + 5 + 16 tag bytes = 33
            // bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] encrypted, byte[] key) {
        try {
            // The first 12 bytes are the IV and the rest is ciphertext plus tag; a tag mismatch
            // throws inside doFinal and ends as null.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(encrypted, IV_LENGTH))
                    .doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
