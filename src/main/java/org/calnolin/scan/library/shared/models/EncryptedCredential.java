/*
 * Value object bundling Base64 text for encrypted data with the key and IV needed to decrypt it,
 * with value-based equals and hashCode over all three fields.
 */
package org.calnolin.scan.library.shared.models;

public class EncryptedCredential {
    private String base64Data;
    private String base64SecretKey;
    private String base64Iv;

    public EncryptedCredential(String base64Data, String base64SecretKey, String base64Iv) {
        this.base64Data = base64Data;
        this.base64SecretKey = base64SecretKey;
        this.base64Iv = base64Iv;
    }

    public String getBase64Data() {
        return base64Data;
    }

    public String getBase64SecretKey() {
        return base64SecretKey;
    }

    public String getBase64Iv() {
        return base64Iv;
    }

    @Override
    public String toString() {
        return "Credential" +
                "{base64Data='" + base64Data + '\'' +
                "base64SecretKey='" + base64SecretKey + '\'' +
                "base64Iv='" + base64Iv + '\'' + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        EncryptedCredential credential = (EncryptedCredential) obj;

        // True only when all three strings match. This object's fields are dereferenced without
        // null checks, so any of them being null makes equals throw NullPointerException.
        return !base64Data.equals(credential.base64Data) ||
                !base64SecretKey.equals(credential.base64SecretKey) ||
                !base64Iv.equals(credential.base64Iv) ? false : true;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes, with multiplier 31, in the same order equals compares them,
        // so equal objects hash equally; null fields throw here too.
        int hash = base64Data.hashCode();
        hash = 31 * hash + base64SecretKey.hashCode();
        hash = 31 * hash + base64Iv.hashCode();
        return hash;
    }
}
