package org.calnolin.scan.library.storage.database.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;

import org.calnolin.scan.library.shared.models.EncryptedCredential;

import timber.log.Timber;

/**
 * Converter to map an EncryptedCredential object to a JSON string and back.
 * Uses Gson.
 */
public class CredentialConverter {

    /**
     * Room reads the stored JSON back into an EncryptedCredential. Null text gives null. Text Gson
     * cannot parse is logged and also gives null, so a damaged row reads as no credential and the
     * query does not fail.
     */
    @TypeConverter
    @Nullable
    public static EncryptedCredential toCredential(String encrypted) {
        EncryptedCredential returnValue = null;
        if (encrypted != null) {
            // Conversion required, can internally catch any exception in the return of model value
            try {
                returnValue = new Gson().fromJson(encrypted, EncryptedCredential.class);

            } catch (Exception e) {
                Timber.e(e, "Error decoding scanner information");
            }
        }
        return returnValue;
    }

    /**
     * Null in gives null out, so the column stays NULL. An encoding error is logged and is also
     * stored as NULL.
     */
    @TypeConverter
    @Nullable
    public static String fromCredential(EncryptedCredential encryptedCredential) {
        String returnValue = null;
        if (encryptedCredential != null) {
            // Conversion required, can internally catch any exception in the return of model value
            try {
                returnValue = new Gson().toJson(encryptedCredential);
            } catch (Exception e) {
                Timber.e(e, "Error encoding scanner information");
            }
        }
        return returnValue;
    }

}
