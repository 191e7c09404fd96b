/*
 * Holds the login details kept for one scanner: its id, whether the user accepted a security risk,
 * and an encrypted user name and password. Instances come from separate values or from a database
 * DTO, and only getters are exposed, so the values are fixed after construction.
 */
package org.calnolin.scan.library.storage;

import org.calnolin.scan.library.shared.models.EncryptedCredential;
import org.calnolin.scan.library.storage.database.AuthenticationCredentialsDto;

public class AuthenticationCredentials
{
    private String scannerId;
    /**
     * Boxed Boolean: the first constructor sets it from a primitive, while the DTO constructor
     * takes whatever the model field holds.
     */
    private Boolean userAcceptedSecurityRisk;
    private EncryptedCredential userName;
    private EncryptedCredential password;

    public AuthenticationCredentials(String scannerId,
                                     boolean userAcceptedSecurityRisk,
                                     EncryptedCredential userName,
                                     EncryptedCredential password)
    {
        this.scannerId = scannerId;
        this.userAcceptedSecurityRisk = userAcceptedSecurityRisk;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Copies the DTO's field references without checking them, so model must not be null; the
     * credentials stay as EncryptedCredential objects with no decryption.
     */
    public AuthenticationCredentials(AuthenticationCredentialsDto model) {
        this.scannerId = model.scannerId;
        this.userAcceptedSecurityRisk = model.userAcceptedSecurityRisk;
        this.userName = model.userName;
        this.password = model.password;
    }

    public String getScannerId()
    {
        return scannerId;
    }

    public Boolean getUserAcceptedSecurityRisk()
    {
        return userAcceptedSecurityRisk;
    }

    public EncryptedCredential getUserName()
    {
        return userName;
    }

    public EncryptedCredential getPassword()
    {
        return password;
    }
}
