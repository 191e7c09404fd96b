/*
 * Maps the ScanSettings request document for Simple XML. The root is in the scan namespace and
 * declares both the scan and pwg prefixes, and each field picks its own namespace. Only Version
 * and ScanRegions are required by their annotations, so they must be set before writing. Every
 * other field is optional, so leaving it null leaves that element out of the output.
 */
package org.calnolin.scan.library.escl.models;

import org.calnolin.scan.library.escl.converters.VersionConverter;
import org.calnolin.scan.library.shared.models.Version;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Fixes the order in which elements are written. It lists all thirty fields, so a new field must
 * be added here at the position where it should appear.
 */
@Order(elements = {"Version", "Intent", "ScanRegions", "DocumentFormat", "DocumentFormatExt", "ContentType", "InputSource", "FeedDirection", "XResolution", "YResolution",
        "ColorMode", "ColorSpace", "MediaType", "CcdChannel", "BinaryRendering", "Duplex", "NumberOfPages", "StoredJobRequest", "BlankPageDetection", "BlankPageDetectionAndRemoval",
        "Brightness", "CompressionFactor", "Contrast", "Gamma", "Highlight", "NoiseRemoval", "Shadow", "Sharpen", "Threshold", "ContextID"})
@Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
@Root(name = "ScanSettings")
@NamespaceList({@Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan"), @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")})
public class ESCLScanSettings {

    // Written through VersionConverter rather than as a nested object, in the pwg namespace.
    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    @Convert(VersionConverter.class)
    public Version Version;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String Intent;

    // Required like Version; it holds the nested region list.
    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public ScanRegions ScanRegions;

    // DocumentFormat is in pwg while DocumentFormatExt below is in scan; both are optional
    // strings.
    @Element(required = false)
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public String DocumentFormat;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String DocumentFormatExt;

    // A plain string here, whereas the capabilities wrap content types in EsclContentType.
    @Element(required = false)
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public String ContentType;

    // Takes values such as the EsclInputSource constants Platen, Feeder or FilmReader.
    @Element(required = false)
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public String InputSource;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String FeedDirection;

    // A boxed Integer, so an unset resolution stays null and is omitted rather than being written
    // as 0.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer XResolution;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer YResolution;

    // A plain string here, while supported resolutions in the capabilities use a ColorMode type.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String ColorMode;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String ColorSpace;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String MediaType;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String CcdChannel;

    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String BinaryRendering;

    // A boxed Boolean: null omits the element, while false writes it explicitly.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Boolean Duplex;

    // An optional Integer page count, omitted when null.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer NumberOfPages;

    // A nested element whose PIN and JobName children are both optional.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public StoredJobRequest StoredJobRequest;

    // Two separate flags that are written independently; either may be null.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Boolean BlankPageDetection;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Boolean BlankPageDetectionAndRemoval;

    // The adjustment values from Brightness through Threshold are optional Integers, and
    // ScannerCapabilities carries matching RangeAndStepOfInt support ranges for them.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Brightness;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer CompressionFactor;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Contrast;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Gamma;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Highlight;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer NoiseRemoval;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Shadow;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Sharpen;
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public Integer Threshold;
    // The last element in the declared order.
    @Element(required = false)
    @Namespace(reference = "http://schemas.hp.com/imaging/escl/2011/05/03", prefix = "scan")
    public String ContextID;
}
