/*
 * Maps each scan intent to the document format it uses by default: JPEG for Photo and Preview, PDF
 * for the other four.
 */
package org.calnolin.scan.library.shared.models.common;

public enum ScanIntent {
    Document(DocumentFormat.PDF),
    Photo(DocumentFormat.JPEG),
    TextAndGraphic(DocumentFormat.PDF),
    Preview(DocumentFormat.JPEG),
    Object(DocumentFormat.PDF),
    BusinessCard(DocumentFormat.PDF);

    private DocumentFormat mimeType;

    ScanIntent(final DocumentFormat mimeType) {
        this.mimeType = mimeType;
    }

    public DocumentFormat getMimeType() {
        return this.mimeType;
    }
}
