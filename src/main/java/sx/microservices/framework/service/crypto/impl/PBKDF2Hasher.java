package sx.microservices.framework.service.crypto.impl;

import jakarta.inject.Singleton;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import sx.microservices.framework.error.CryptoException;
import sx.microservices.framework.service.crypto.Hasher;

/**
 * Salted PBKDF2WithHmacSHA256 hashes written as "iterations:salt:hash", salt and hash in Base64.
 * verify reads the iterations and salt from the stored hash, so older hashes keep verifying if the
 * iteration count changes.
 */
@Singleton
public class PBKDF2Hasher implements Hasher {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 310_000;
    private static final int SALT_LENGTH = 16;
    private static final int KEY_LENGTH = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String hash(String password) {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        Base64.Encoder encoder = Base64.getEncoder();
        return ITERATIONS + ":" + encoder.encodeToString(salt) + ":"
            + encoder.encodeToString(derive(password, salt, ITERATIONS, KEY_LENGTH));
    }

    /**
     * False for a null or malformed hash; the comparison takes the same time wherever the bytes
     * differ.
     */
    @Override
    public boolean verify(String password, String hash) {
        if (password == null || hash == null) {
            return false;
        }
        String[] parts = hash.split(":");
        if (parts.length != 3) {
            return false;
        }
        try {
            int iterations = Integer.parseInt(parts[0]);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] salt = decoder.decode(parts[1]);
            byte[] expected = decoder.decode(parts[2]);
            return MessageDigest.isEqual(expected, derive(password, salt, iterations, expected.length * 8));
        } catch (IllegalArgumentException e) {
            // bad number or Base64, or values PBEKeySpec refuses (no salt, no iterations)
            return false;
        }
    }

    private static byte[] derive(String password, byte[] salt, int iterations, int keyLength) {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        } finally {
            spec.clearPassword();
        }
    }
}
