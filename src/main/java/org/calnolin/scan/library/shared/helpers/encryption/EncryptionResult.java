/*
 * Holds the output of one AES encryption: the ciphertext and IV as raw bytes plus their Base64
 * text, all computed once in the constructor so the getters do no work.
 */
package org.calnolin.scan.library.shared.helpers.encryption;

import android.util.Base64;

public final class EncryptionResult {
    private byte[] encryptedData;
    private String base64EncryptedData;

    private byte[] ivParameterSpec;
    private String base64IvParameterSpec;

    /**
     * Package-private, so only code in this package, such as EncryptionHelper.encrypt, builds
     * instances; the arrays are stored as given, not copied.
     */
    EncryptionResult(byte[] encryptedData, byte[] ivParameterSpec) {
        this.encryptedData = encryptedData;
        base64EncryptedData = Base64.encodeToString(encryptedData, Base64.DEFAULT);

        this.ivParameterSpec = ivParameterSpec;
        base64IvParameterSpec = Base64.encodeToString(ivParameterSpec, Base64.DEFAULT);
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public String getBase64EncryptedData() {
        return base64EncryptedData;
    }

    public byte[] getIvParameterSpec() {
        return ivParameterSpec;
    }

    public String getBase64IvParameterSpec() {
        return base64IvParameterSpec;
    }
}
