/*
 * A plain holder for one input source's capabilities, written through setters and read through
 * getters with no checks, conversions or copies. Getters hand back the stored objects themselves,
 * so editing a returned list changes this holder. The numbers are boxed Double, so null marks a
 * value never set, which is distinct from zero.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.List;

import org.calnolin.scan.library.escl.models.SupportedEdge;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanIntent;

/**
 * Capabilities of one input source (platen, one ADF side or camera). Sizes are in inches, the raw
 * maxima in 1/300 inch. Lists are stored as passed and stay null until set; the supported
 * resolutions start empty.
 */
public class InputInformation {
    /**
     * Each bound is set independently of the others.
     */
    private Double minWidth;
    private Double minHeight;
    private Double maxWidth;
    private Double maxHeight;
    /**
     * A raw maximum in 1/300 inch: a maxWidth of 8.5 in corresponds to 2550.
     */
    private Double maxWidthRawValue;
    private Double maxHeightRawValue;
    /**
     * Offsets are stored as given, and no unit conversion happens here.
     */
    private Double maxXOffset;
    private Double maxYOffset;
    /**
     * Lists keep the order and any duplicates they were given, and nothing here sorts or merges
     * them.
     */
    private List<ScanColorMode> colorModes;
    private List<DocumentFormat> documentFormats;
    private List<ScanIntent> scanIntents;
    private List<SupportedEdge> edgeAutoDetection;
    private List<PageSize> pageSizes;
    /**
     * The only field with a default, so getSupportedResolutions is non-null unless the setter is
     * passed null.
     */
    private SupportedResolutions supportedResolutions = new SupportedResolutions();
    private List<ContentType> contentTypes;

    public Double getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(Double minWidth) {
        this.minWidth = minWidth;
    }

    public Double getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(Double minHeight) {
        this.minHeight = minHeight;
    }

    public Double getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(Double maxWidth) {
        this.maxWidth = maxWidth;
    }

    public Double getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(Double maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Returns the raw width as set, which is not derived from maxWidth.
     */
    public Double getMaxWidthRawValue() {
        return maxWidthRawValue;
    }

    public void setMaxWidthRawValue(Double maxWidthRawValue) {
        this.maxWidthRawValue = maxWidthRawValue;
    }

    public Double getMaxHeightRawValue() {
        return maxHeightRawValue;
    }

    public void setMaxHeightRawValue(Double maxHeightRawValue) {
        this.maxHeightRawValue = maxHeightRawValue;
    }

    public void setMaxXOffset(Double maxXOffset) {
        this.maxXOffset = maxXOffset;
    }

    public void setMaxYOffset(Double maxYOffset) {
        this.maxYOffset = maxYOffset;
    }

    /**
     * Null until setColorModes runs, so callers handle that before iterating.
     */
    public List<ScanColorMode> getColorModes() {
        return colorModes;
    }

    public void setColorModes(List<ScanColorMode> colorModes) {
        this.colorModes = colorModes;
    }

    public List<DocumentFormat> getDocumentFormats() {
        return documentFormats;
    }

    public void setDocumentFormats(List<DocumentFormat> documentFormats) {
        this.documentFormats = documentFormats;
    }

    public void setScanIntents(List<ScanIntent> scanIntents) {
        this.scanIntents = scanIntents;
    }

    public List<SupportedEdge> getEdgeAutoDetection() {
        return edgeAutoDetection;
    }

    public void setEdgeAutoDetection(List<SupportedEdge> edgeAutoDetection) {
        this.edgeAutoDetection = edgeAutoDetection;
    }

    /**
     * Returns the same list object passed to setPageSizes, or null.
     */
    public List<PageSize> getPageSizes() {
        return pageSizes;
    }

    public void setPageSizes(List<PageSize> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public SupportedResolutions getSupportedResolutions() {
        return supportedResolutions;
    }

    /**
     * Replaces the default object, and passing null makes the getter return null.
     */
    public void setSupportedResolutions(SupportedResolutions supportedResolutions) {
        this.supportedResolutions = supportedResolutions;
    }

    public List<ContentType> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(List<ContentType> contentTypes) {
        // Stores the list itself, so later changes by the caller show through getContentTypes.
        this.contentTypes = contentTypes;
    }
}
