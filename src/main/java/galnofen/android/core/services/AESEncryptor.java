/*
 * Implements Encryptor with a key derived from a passphrase. The constructor hashes the passphrase
 * once into a fixed AES key, and each encrypt or decrypt call builds a fresh Cipher from that key.
 * Failures are reported as a null result rather than thrown, so callers cannot tell a failure from
 * a null input by the result alone.
 */
package galnofen.android.core.services;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import galnofen.android.util.Logger;

// AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(key); Base64 NO_WRAP text. Deterministic.
public class AESEncryptor implements Encryptor {
    private static final Logger log = new Logger(AESEncryptor.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec keySpec;

    public AESEncryptor(String key) {
        try {
            // The 32-byte digest is cut to 16 bytes, so a passphrase of any length gives an
            // AES-128 key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(UTF8));
            this.keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    @Override
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // A new Cipher is made per call because Cipher instances are not thread-safe; this
            // lets one encryptor be shared across threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            log.e(e);
            return null;
        }
    }

    @Override
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Invalid Base64, a wrong key that produces a padding failure, or altered ciphertext
            // all end here as null, logged only at debug level, unlike encrypt's error level.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            log.d(e);
            return null;
        }
    }
}
