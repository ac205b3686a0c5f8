/*
 * Encrypts and decrypts single strings with AES in GCM mode, using a key derived from
 * configuration. The constructor sets the key and a configured IV once. Encrypt draws a fresh
 * random nonce on each call and stores it in front of the ciphertext. Decrypt first tries that
 * layout and falls back to the configured IV when it does not match. Null or empty input passes
 * through unchanged, and every failure becomes a CryptoException.
 */
package sx.microservices.framework.service.crypto.impl;

import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sx.microservices.framework.config.crypto.RegistryCryptoConfig;
import sx.microservices.framework.error.CryptoException;
import sx.microservices.framework.service.crypto.Encryptor;

@Singleton
public class AES128Encryptor implements Encryptor {

    public static final String ALGORITHM = "AES";
    public static final String AES_GCM = ALGORITHM + "/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 16;
    /**
     * One generator is shared by all instances; SecureRandom may be called from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The first 12 bytes of the IV's SHA-1 digest; in this class only the fallback decrypt path
     * uses it.
     */
    private final byte[] iv;
    /**
     * The first 16 of the 20 SHA-1 bytes, which gives a 128-bit AES key.
     */
    private final byte[] key;

    public AES128Encryptor(RegistryCryptoConfig cryptoConfig) {
        try {
            // key and IV are truncated SHA-1 digests of the configured values
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            this.key = Arrays.copyOf(sha.digest(cryptoConfig.getKey().getBytes(StandardCharsets.UTF_8)), 16);
            this.iv = Arrays.copyOf(sha.digest(cryptoConfig.getIv().getBytes(StandardCharsets.UTF_8)), GCM_IV_LENGTH);
        } catch (Exception ex) {
            // Only the message is passed on, so the original exception object is not attached.
            throw new CryptoException(ex.getMessage());
        }
    }

    @Override
    public String encrypt(String value) {
        // Null and empty strings are returned as they are, so an empty value never becomes
        // ciphertext.
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        try {
            byte[] nonce = new byte[GCM_IV_LENGTH];
            RANDOM.nextBytes(nonce);
            byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, nonce).doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The output is the nonce, then the ciphertext with its 16-byte tag; a 5-byte value
            // gives 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
            byte[] bytes = new byte[nonce.length + encrypted.length];
            System.arraycopy(nonce, 0, bytes, 0, nonce.length);
            System.arraycopy(encrypted, 0, bytes, nonce.length, encrypted.length);
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    @Override
    public String decrypt(String encryptedValue) {
        if (StringUtils.isEmpty(encryptedValue)) {
            return encryptedValue;
        }
        try {
            byte[] decode = Base64.getDecoder().decode(encryptedValue);
            byte[] bytes = decryptBytes(decode);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    private byte[] decryptBytes(byte[] decode) throws GeneralSecurityException {
        // Only inputs of at least 28 bytes (12 nonce + 16 tag) can hold a nonce prefix; shorter
        // ones go straight to the configured-IV path.
        if (decode.length >= GCM_IV_LENGTH + GCM_TAG_LENGTH) {
            try {
                byte[] nonce = Arrays.copyOfRange(decode, 0, GCM_IV_LENGTH);
                // Decrypts everything after the first 12 bytes; a wrong nonce shows up as a tag
                // mismatch, which is caught so the fallback can run.
                return getCipher(Cipher.DECRYPT_MODE, nonce).doFinal(decode, GCM_IV_LENGTH, decode.length - GCM_IV_LENGTH);
            } catch (AEADBadTagException ex) {
                // value was written with the configured IV
            }
        }
        // The fallback treats the whole input as ciphertext plus tag under the configured IV; if
        // this also fails, the exception reaches decrypt and is wrapped there.
        return getCipher(Cipher.DECRYPT_MODE).doFinal(decode);
    }

    private Cipher getCipher(int encryptMode) {
        return getCipher(encryptMode, iv);
    }

    private Cipher getCipher(int encryptMode, byte[] nonce) {
        try {
            // A new Cipher is built on each call because a Cipher holds state and this singleton
            // may be used from several threads.
            Cipher cipher = Cipher.getInstance(AES_GCM);
            SecretKeySpec secretKey = new SecretKeySpec(key, ALGORITHM);
            // The tag length is given in bits: 16 bytes times 8 is 128.
            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
            cipher.init(encryptMode, secretKey, spec);
            return cipher;
        } catch (Exception ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

}
