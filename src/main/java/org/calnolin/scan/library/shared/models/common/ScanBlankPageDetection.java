package org.calnolin.scan.library.shared.models.common;

/**
 * Whether the scanner should detect and remove blank pages.
 */
public enum ScanBlankPageDetection {
    ENABLE(true),
    DISABLE(false);

    private final boolean enable;

    ScanBlankPageDetection(final boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
