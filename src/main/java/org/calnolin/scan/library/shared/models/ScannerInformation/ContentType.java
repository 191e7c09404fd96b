/*
 * Pairs each scan content type with a default output format and resolution, read through two
 * getters.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import org.calnolin.scan.library.shared.models.common.DocumentFormat;

public enum ContentType {
    TextAndPhoto(DocumentFormat.PDF, 200),
    /**
     * Photo alone defaults to JPEG at 300; every other constant uses PDF at 200.
     */
    Photo(DocumentFormat.JPEG, 300),
    Text(DocumentFormat.PDF, 200),
    LineArt(DocumentFormat.PDF, 200),
    Magazine(DocumentFormat.PDF, 200),
    Halftone(DocumentFormat.PDF, 200);
    
    DocumentFormat mimeType;
    /**
     * The resolution is boxed but always set by the constructor.
     */
    Integer resolution;

    ContentType(DocumentFormat mimeType, Integer resolution) {
        this.mimeType = mimeType;
        this.resolution = resolution;
    }

    public DocumentFormat getMimeType() {
        return this.mimeType;
    }

    public Integer getResolution() {
        return this.resolution;
    }
}
