/*
 * Serializable value holding a scanner id, a username and password, and a flag for whether the
 * user accepted a security risk. Its main logic decides whether a basic-auth token should be
 * built.
 */
package org.calnolin.scan.library.shared.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.calnolin.scan.library.shared.support.ServiceType;

/**
 * Represents credentials for a single scanner service.
 */
public class Credentials implements Serializable {

    private String mScannerId;
    private Boolean mUserAcceptedSecurityRisk;

    private String mUserName;
    private String mPassword;

    public Credentials(String scannerId, Boolean userAcceptedSecurityRisk,
                       String userName, String password) {
        mScannerId = scannerId;
        mUserAcceptedSecurityRisk = userAcceptedSecurityRisk;

        mUserName = userName;
        mPassword = password;
    }

    public String getScannerId() {
        return mScannerId;
    }

    public Boolean getUserAcceptedSecurityRisk() {
        return mUserAcceptedSecurityRisk;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing username or a missing password each
     * counts as empty.
     */
    public boolean areCredentialsNullOrEmpty() {
        return TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword);
    }

    /**
     * Empty credentials always give false. Otherwise ESCLS services always get a token, and any
     * other service gets one only if the user accepted the risk.
     */
    public boolean shouldCreateBasicAuthToken(final ServiceType serviceType) {

        if (areCredentialsNullOrEmpty()) {
            return false;
        }

        if (serviceType == ServiceType.ESCLS) {
            return true;
        }

        // The Boolean is unboxed here, so it must be non-null whenever this line is reached.
        return mUserAcceptedSecurityRisk == true;
    }
}
