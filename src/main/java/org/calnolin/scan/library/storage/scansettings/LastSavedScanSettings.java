/*
 * Extends ScanSettings with feed direction, custom page size and content type. ScanSettingsUtility
 * stores the whole object as Gson JSON and compares it against offered options. All three extra
 * fields start null and change only through their setters, and Gson refills them from the stored
 * string.
 */
package org.calnolin.scan.library.storage.scansettings;

import androidx.annotation.NonNull;

import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.ScanFeedDirection;
import org.calnolin.scan.library.storage.CustomPageSize;

public class LastSavedScanSettings extends ScanSettings {

    private ScanFeedDirection mScanFeedDirection;
    private CustomPageSize mCustomPageSize;
    private ContentType mSavedContentType;

    /**
     * The protocol version must be non-null; it is handed straight to ScanSettings.
     */
    public LastSavedScanSettings(@NonNull Version protocolVersion) {
        super(protocolVersion);
    }

    public ScanFeedDirection getScanFeedDirection() {
        return mScanFeedDirection;
    }

    public void setScanFeedDirection(ScanFeedDirection scanFeedDirection) {
        mScanFeedDirection = scanFeedDirection;
    }

    public CustomPageSize getCustomPageSize() {
        return mCustomPageSize;
    }

    public void setCustomPageSize(CustomPageSize customPageSize) {
        this.mCustomPageSize = customPageSize;
    }

    public ContentType getSavedContentType() {
        return mSavedContentType;
    }

    public void setSavedContentType(ContentType savedContentType) {
        this.mSavedContentType = savedContentType;
    }

}
