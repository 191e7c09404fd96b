/*
 * Mutable bag of options for one scan job, from color mode, page size and resolution to duplex,
 * blank-page detection and image-enhancement levels. Every option uses a wrapper or object type,
 * so null means not set. Only the device protocol version is given in the constructor; callers
 * fill in everything else through setters and read it back through getters.
 */
package org.calnolin.scan.library.shared.models;

import java.io.Serializable;

import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanBlankPageDetection;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanIntent;
import org.calnolin.scan.library.shared.models.common.compression.Compression;

public class ScanSettings implements Serializable{

    /**
     * Numeric levels for brightness, contrast, threshold, compression and sharpening. Null leaves
     * a level unset, and the setters store values without any range check.
     */
    private Integer brightValue;
    private Integer contrastValue;
    private Integer thresholdValue;
    private Integer compressionFactor;
    private Integer indexManualDuplex;
    private Integer sharpenValue;

    /**
     * Tri-state flags where null means unset, which is distinct from false. The getters return the
     * Boolean itself, so a caller that unboxes a null one gets a NullPointerException.
     */
    private Boolean isBlankPageDetection;
    private Boolean isDuplex;
    private Boolean continuousScan;
    private Boolean isManualDuplex;
    private Boolean combineToSingleDocument;

    /**
     * The only field set by the constructor; it can still be replaced later through its setter.
     */
    private Version deviceProtocolVersion;
    private ScanColorMode scanColorMode;
    private PageSize pageSize;
    private ScanIntent intent;
    private ContentType contentType;
    private DocumentFormat fileFormat;
    private InputSource inputSource;
    private ScanResolution resolution;
    private Compression compression;
    private ScanBlankPageDetection scanBlankPageDetection;

    /**
     * Paired by name with the numeric levels above, for example brightnessSupport with
     * brightValue, but nothing here keeps a pair consistent.
     */
    private ImageEnhancement brightnessSupport;
    private ImageEnhancement sharpenSupport;
    private ImageEnhancement contrastSupport;
    private ImageEnhancement thresholdSupport;

    /**
     * Leaves every other option null, so a caller that reads a setting before setting it gets
     * null, not a default.
     */
    public ScanSettings(Version deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public ScanColorMode getScanColorMode() {
        return scanColorMode;
    }

    public void setScanColorMode(ScanColorMode scanColorMode) {
        this.scanColorMode = scanColorMode;
    }

    public Version getDeviceProtocolVersion() {
        return deviceProtocolVersion;
    }

    public void setDeviceProtocolVersion(Version deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    /**
     * Returns the same field as getDuplex; either accessor may return null.
     */
    public Boolean isDuplex() {
        return isDuplex;
    }

    public void setDuplex(Boolean duplex) {
        isDuplex = duplex;
    }

    public PageSize getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSize pageSize) {
        this.pageSize = pageSize;
    }

    public ScanIntent getIntent() {
        return intent;
    }

    public void setIntent(ScanIntent intent) {
        this.intent = intent;
    }

    public DocumentFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(DocumentFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public InputSource getInputSource() {
        return inputSource;
    }

    public void setInputSource(InputSource inputSource) {
        this.inputSource = inputSource;
    }

    public ScanResolution getResolution() {
        return resolution;
    }

    public void setResolution(ScanResolution resolution) {
        this.resolution = resolution;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType type) {
        this.contentType = type;
    }

    public Boolean isCombineToSingleDocument() {
        return combineToSingleDocument;
    }

    /**
     * Tells an unset option (null) apart from an explicit choice: after
     * setCombineToSingleDocument(false), this returns true while isCombineToSingleDocument returns
     * false.
     */
    public boolean isCombineToSingleDocumentAvailable() {
        return combineToSingleDocument != null;
    }

    public void setCombineToSingleDocument(Boolean combineToSingleDocument) {
        this.combineToSingleDocument = combineToSingleDocument;
    }

    public Integer getCompressionFactor() {
        return compressionFactor;
    }

    /**
     * The raw compression factor is kept apart from the Compression object, and setting one does
     * not update the other.
     */
    public void setCompressionFactor(Integer compressionFactor) {
        this.compressionFactor = compressionFactor;
    }

    public Compression getCompression() {
        return compression;
    }

    public void setCompression(Compression compression) {
        this.compression = compression;
    }

    public Boolean isContinuousScan() {
        return continuousScan;
    }

    public void setContinuousScan(Boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    public Boolean isManualDuplex() {
        return isManualDuplex;
    }

    public void setManualDuplex(Boolean isManualDuplex) {
        this.isManualDuplex = isManualDuplex;
    }

    public Integer getIndexManualDuplex() {
        return indexManualDuplex;
    }

    public void setIndexManualDuplex(Integer indexManualDuplex) {
        this.indexManualDuplex = indexManualDuplex;
    }

   /**
    * Returns the plain on/off flag. The more detailed setting lives separately in
    * scanBlankPageDetection, and the two are set independently.
    */
   public Boolean getBlankPageDetection() {
        return isBlankPageDetection;
    }

    public void setBlankPageDetection(Boolean blankPageDetection) {
        isBlankPageDetection = blankPageDetection;
    }
    public ScanBlankPageDetection getScanBlankPageDetection() {
        return scanBlankPageDetection;
    }

    public void setScanBlankPageDetection(ScanBlankPageDetection pageDetection) {
        scanBlankPageDetection = pageDetection;
    }

    public ImageEnhancement getBrightnessSupport() {
        return brightnessSupport;
    }

    public void setBrightnessSupport(ImageEnhancement value) {
        brightnessSupport = value;
    }

    public ImageEnhancement getSharpenSupport() {
        return sharpenSupport;
    }

    public void setSharpenSupport(ImageEnhancement value) {
        sharpenSupport = value;
    }

    public ImageEnhancement getContrastSupport() {
        return contrastSupport;
    }

    public void setContrastSupport(ImageEnhancement value) {
        contrastSupport = value;
    }

    public ImageEnhancement getThresholdSupport() {
        return thresholdSupport;
    }

    public void setThresholdSupport(ImageEnhancement value) {
        thresholdSupport = value;
    }

    public Integer getSharpenValue() {
        return sharpenValue;
    }

    public void setSharpenValue(Integer sharpenValue) {
        this.sharpenValue = sharpenValue;
    }

    public Boolean getDuplex() {
        return isDuplex;
    }

    public Integer getBrightValue() {
        return brightValue;
    }

    public void setBrightValue(Integer brightValue) {
        this.brightValue = brightValue;
    }

    public Integer getContrastValue() {
        return contrastValue;
    }

    public void setContrastValue(Integer contrastValue) {
        this.contrastValue = contrastValue;
    }

    public Integer getThresholdValue() {
        return thresholdValue;
    }

    public void setThresholdValue(Integer thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    @Override
    public String toString() {
        // Lists only the main options; the numeric enhancement levels, their ImageEnhancement
        // entries, compression and the blank-page settings are left out.
        final StringBuilder sb = new StringBuilder("ScanSettings{");
        sb.append("deviceProtocolVersion=").append(deviceProtocolVersion);
        // Guards against null because it calls getColorMode on the mode. The other fields are
        // appended directly and print as "null" when unset.
        sb.append(", scanColorMode=").append(scanColorMode == null?null: scanColorMode.getColorMode());
        sb.append(", isDuplex=").append(isDuplex);
        sb.append(", pageSize=").append(pageSize);
        sb.append(", intent=").append(intent);
        sb.append(", contentType=").append(contentType);
        sb.append(", fileFormat=").append(fileFormat);
        sb.append(", inputSource=").append(inputSource);
        sb.append(", resolution=").append(resolution);
        sb.append(", combineToSingleDocument=").append(combineToSingleDocument);
        sb.append(", continuousScan=").append(continuousScan);
        sb.append(", isManualDuplex=").append(isManualDuplex);
        sb.append(", indexManualDuplex=").append(indexManualDuplex);

        sb.append('}');
        return sb.toString();
    }
}
