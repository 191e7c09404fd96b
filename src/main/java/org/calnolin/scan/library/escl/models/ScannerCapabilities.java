/*
 * Parsed capabilities document: identity strings, certifications, top-level setting profiles,
 * per-source Platen, Adf and Camera caps, RangeAndStepOfInt ranges for image adjustments, and
 * blank page flags. The Default annotation makes every field that has no annotation of its own
 * optional, so missing elements leave those fields null.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

import org.calnolin.scan.library.escl.converters.VersionConverter;
import org.calnolin.scan.library.shared.models.Version;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

@Default(required = false)
public class ScannerCapabilities {

    /**
     * The explicit Element annotation leaves required at its default of true, so Version must be
     * present even though the class default makes other fields optional.
     */
    @Element
    @Convert(VersionConverter.class)
    public Version Version;
    public String MakeAndModel;
    public String SerialNumber;
    public String Manufacturer;
    public String AdminURI;
    public String IconURI;
    public String UUID;
    public List<EsclCertification> Certifications;
    public List<SettingProfile> SettingProfiles;

    public Platen Platen;
    public Adf Adf;
    public Camera Camera;
    public RangeAndStepOfInt BrightnessSupport;
    public RangeAndStepOfInt ContrastSupport;
    public RangeAndStepOfInt HighLightSupport;
    public RangeAndStepOfInt ShadowSupport;

    public RangeAndStepOfInt SharpenSupport;
    public RangeAndStepOfInt NoiseRemovalSupport;

    public RangeAndStepOfInt ThresholdSupport;
    public RangeAndStepOfInt GamaSupport;

    public Boolean BlankPageDetection;

    public RangeAndStepOfInt CompressionFactorSupport;

    public Boolean BlankPageDetectionAndRemoval;
    /**
     * Read as an optional attribute on the root element rather than as a child element.
     */
    @Attribute(required = false)
    public String schemaLocation;
}
