/*
 * Gathers what is known about one scanner's abilities: identity and make, protocol version, links,
 * certifications, the three possible input sources, image adjustment ranges, compression and
 * blank-page handling. Values arrive through setters and are read back as stored. The one
 * exception is the list of input sources, which is derived on each call from which of the platen,
 * feeder and camera fields are non-null. No setter validates or copies its argument.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.InputSource;

public class ScannerInformation {
    private Version version;
    private String name;
    private String makeAndModel;
    private String scannerId;
    /**
     * Each of these four holds the allowed range and step for one image adjustment, plus its
     * automatic and manual choices; they are set independently and any can remain null.
     */
    private ImageEnhancementFactor brightnessSupport;
    private ImageEnhancementFactor contrastSupport;
    private ImageEnhancementFactor sharpenSupport;
    private ImageEnhancementFactor thresholdSupport;

    /**
     * Structure representing a scanner's platen. If null the scanner does
     * not have a platen (e.g., an ADF-only scanner).
     */
    private InputInformation platen;

    /**
     * Information about the ADF attached to this scanner. May be null if
     * there is no ADF.
     */
    private AdfInformation adf;

    /**
     * Structure representing the internal camera of the scanner, if present.
     * May be null if no camera is present.
     */
    private InputInformation camera;

    private String iconUri;

    /**
     * Stored as given and not copied, so changes the caller makes to its list after
     * setCertifications show up here.
     */
    private List<Certification> certifications;

    private String adminUri;

    private String manufacturer;

    /**
     * Range and step for compression, with its own fixed automatic and manual Compression choices;
     * null until set.
     */
    private CompressionFactor compressionFactor;


    /**
     * Boxed Booleans give three states: true, false, or null when nothing set them. Unboxing the
     * null into a primitive boolean throws NullPointerException.
     */
    private Boolean isBlankPageDetection;
    private Boolean isBlankPageDetectionAndRemoval;

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public void setMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
    }

    /**
     * Plain stored string; nothing here checks that it is unique or non-empty.
     */
    public String getScannerId() {
        return scannerId;
    }

    public void setScannerId(String scannerId) {
        this.scannerId = scannerId;
    }

    public InputInformation getPlaten() {
        return platen;
    }

    public void setPlaten(InputInformation platen) {
        this.platen = platen;
    }

    public AdfInformation getAdf() {
        return adf;
    }

    public void setAdf(AdfInformation adf) {
        this.adf = adf;
    }

    public InputInformation getCamera() {
        return camera;
    }

    public void setCamera(InputInformation camera) {
        this.camera = camera;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    /**
     * Recomputed on every call into a new list, in the fixed order platen, feeder, camera, with
     * one entry per non-null field. For example, a scanner with a feeder and a camera but no
     * platen yields [Adf, Camera], and one with none of the three yields an empty list, never
     * null. Editing the returned list does not change this object.
     */
    public List<InputSource> getInputSources() {
        List<InputSource> sources = new ArrayList<>();
        if (platen != null) {
            sources.add(InputSource.Platen);
        }
        if (adf != null) {
            sources.add(InputSource.Adf);
        }
        if (camera != null) {
            sources.add(InputSource.Camera);
        }
        return sources;
    }

    public List<Certification> getCertifications() {
        return certifications;
    }

    public void setCertifications(List<Certification> certifications) {
        this.certifications = certifications;
    }

    public String getAdminUri() {
        return adminUri;
    }

    public void setAdminUri(String adminUri) {
        this.adminUri = adminUri;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public CompressionFactor getCompressionFactor() {
        return compressionFactor;
    }

    public void setCompressionFactor(CompressionFactor compressionFactor) {
        this.compressionFactor = compressionFactor;
    }

    public Boolean getBlankPageDetection() {
        return isBlankPageDetection;
    }

    public void setBlankPageDetection(Boolean blankPageDetection) {
        isBlankPageDetection = blankPageDetection;
    }

    public Boolean getBlankPageDetectionAndRemoval() {
        return isBlankPageDetectionAndRemoval;
    }

    public void setBlankPageDetectionAndRemoval(Boolean blankPageDetectionAndRemoval) {
        isBlankPageDetectionAndRemoval = blankPageDetectionAndRemoval;
    }

    public ImageEnhancementFactor getBrightnessSupport() {
        return brightnessSupport;
    }

    public void setBrightnessSupport(ImageEnhancementFactor brightnessSupport) {
        this.brightnessSupport = brightnessSupport;
    }

    public ImageEnhancementFactor getContrastSupport() {
        return contrastSupport;
    }

    public void setContrastSupport(ImageEnhancementFactor contrastSupport) {
        this.contrastSupport = contrastSupport;
    }

    public ImageEnhancementFactor getSharpenSupport() {
        return sharpenSupport;
    }

    public void setSharpenSupport(ImageEnhancementFactor sharpenSupport) {
        this.sharpenSupport = sharpenSupport;
    }

    public ImageEnhancementFactor getThresholdSupport() {
        return thresholdSupport;
    }

    public void setThresholdSupport(ImageEnhancementFactor thresholdSupport) {
        this.thresholdSupport = thresholdSupport;
    }
}
