package org.calnolin.scan.library.storage.database.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;

import timber.log.Timber;

/**
 * Converter to map a ScannerInformation object to a JSON string and back.
 * Uses Gson.
 */
public class ScannerInformationConverter {

    /**
     * Null text gives null. JSON that Gson cannot parse is logged and also gives null, so a
     * damaged row reads as missing scanner information and the query does not fail.
     */
    @TypeConverter
    @Nullable
    public static ScannerInformation toScannerInformation(String json) {
        ScannerInformation returnValue = null;
        if (json != null) {
            // Conversion required, can internally catch any exception in the return of model value
            try {
                returnValue = new Gson().fromJson(json, ScannerInformation.class);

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
    public static String fromScannerInformation(ScannerInformation scannerInformation) {
        String returnValue = null;
        if (scannerInformation != null) {
            // Conversion required, can internally catch any exception in the return of model value
            try {
                returnValue = new Gson().toJson(scannerInformation);
            } catch (Exception e) {
                Timber.e(e, "Error encoding scanner information");
            }
        }
        return returnValue;
    }

}
