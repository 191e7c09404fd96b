/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding. encrypt lets the
 * cipher choose the IV and returns it, with the raw ciphertext, in an EncryptionResult that also
 * carries Base64 forms of both. The decrypt overloads take that Base64 ciphertext back, along with
 * the same key and the IV, given either as raw bytes or as Base64 text. A round trip needs the
 * exact key and IV used to encrypt.
 */
package org.calnolin.scan.library.shared.helpers.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class EncryptionHelper {
    public static EncryptionResult encrypt(String input, SecretKey secret) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidParameterSpecException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed in encrypt mode, so the cipher provider creates a random one. It must be
        // read back after init, as below, or the ciphertext cannot be decrypted later.
        cipher.init(Cipher.ENCRYPT_MODE, secret);

        AlgorithmParameters params = cipher.getParameters();
        byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
        // Padding rounds the output up to a whole 16-byte AES block: a 5-byte input gives 16
        // bytes, and a 16-byte input gives 32.
        byte[] cipherText = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));

        return new EncryptionResult(cipherText, iv);
    }

    public static String decrypt(String cipherText, SecretKey secret,
                               byte[] ivParameterSpec) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be the one recorded at encryption; with the right key but a different IV,
        // the first decrypted block comes out corrupted.
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivParameterSpec));

        // The ciphertext arrives as Base64, matching EncryptionResult.getBase64EncryptedData; a
        // wrong key or damaged data usually surfaces from doFinal as BadPaddingException.
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] plainText = cipher.doFinal(data);

        return new String(plainText, StandardCharsets.UTF_8);
    }

    public static String decrypt(String cipherText, SecretKey secret,
                               String ivParameterSpec) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // This works like the byte[] overload, except that the IV is first decoded from Base64,
        // the form given by EncryptionResult.getBase64IvParameterSpec.
        byte[] ivParameters = Base64.decode(ivParameterSpec, Base64.DEFAULT);

        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivParameters));
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] plainText = cipher.doFinal(data);

        return new String(plainText, StandardCharsets.UTF_8);
    }
}
