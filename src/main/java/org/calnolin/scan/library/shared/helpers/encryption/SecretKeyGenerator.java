/*
 * Produces an AES key, either by stretching a text with PBKDF2 or by rebuilding one from its
 * Base64 form, and keeps both the key and its Base64 text. All the work happens in the
 * constructor, so getKey and getBase64Key are ready as soon as an instance exists.
 */
package org.calnolin.scan.library.shared.helpers.encryption;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyGenerator {
    private SecretKey key;
    private String base64Key;

    /**
     * Same as passing false: a fresh key is derived from data.
     */
    public SecretKeyGenerator(final String data) throws
            NoSuchAlgorithmException, InvalidKeySpecException {
        this(data, false);
    }

    /**
     * When isBase64Key is false, a fresh key is derived from data. When isBase64Key is true, data
     * is treated as an existing Base64 key.
     */
    public SecretKeyGenerator(final String data, boolean isBase64Key) throws
            NoSuchAlgorithmException, InvalidKeySpecException {
        if (!isBase64Key) {
            generateKeyFromData(data);
        } else {
            generateKeyFromBase64Key(data);
        }
    }

    public SecretKey getKey() {
        return key;
    }

    public String getBase64Key() {
        return base64Key;
    }

    private void generateKeyFromData(String data) throws
            NoSuchAlgorithmException, InvalidKeySpecException {
        // The 32-byte salt is random and stored nowhere, so two instances built from the same data
        // get different keys. To reuse a key, save getBase64Key and pass it back with isBase64Key
        // true.
        byte[] salt = new byte[32];
        new SecureRandom().nextBytes(salt);

        int iterationCount = 1000;
        // 256 bits gives 32 key bytes, so the result is an AES-256 key.
        int keyLength = 256;

        PBEKeySpec spec = new PBEKeySpec(
                data.toCharArray(),
                salt,
                iterationCount,
                keyLength
        );

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                "PBKDF2WithHmacSHA1"
        );
        byte[] keyBytes = keyFactory.generateSecret(spec).getEncoded();

        key = new SecretKeySpec(keyBytes, "AES");

        base64Key = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    private void generateKeyFromBase64Key(String base64key) {
        // The string is kept exactly as passed rather than re-encoded, so getBase64Key returns the
        // caller's own text.
        base64Key = base64key;
        byte[] keyBytes = Base64.decode(base64key, Base64.DEFAULT);
        key = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
    }
}
