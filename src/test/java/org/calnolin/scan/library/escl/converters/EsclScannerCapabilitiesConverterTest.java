/*
 * Parses a fixed eSCL capabilities document with Simple XML and converts it to ScannerInformation.
 * It then checks the platen limits, modes, formats, resolutions, certification and value ranges.
 * The document holds a platen only, a duplicate colour mode, a discrete resolution list plus a
 * separate grey range, and a brightness step of 0, so the assertions show how the converter
 * handles each. There is no @RunWith, so the test runs under the plain JUnit runner.
 */
package org.calnolin.scan.library.escl.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.calnolin.scan.library.escl.models.ScannerCapabilities;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.Certification;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolution;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.junit.Test;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class EsclScannerCapabilitiesConverterTest {

    /**
     * Sizes are in 1/300 inch; RGB24 appears twice among the colour modes, and only the grey
     * profile has a resolution range.
     */
    private static final String CAPABILITIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<scan:ScannerCapabilities xmlns:scan=\"http://schemas.hp.com/imaging/escl/2011/05/03\" xmlns:pwg=\"http://www.pwg.org/schemas/2010/12/sm\">"
            + "<pwg:Version>2.63</pwg:Version><pwg:MakeAndModel>Stand-in Scanner</pwg:MakeAndModel>"
            + "<scan:UUID>4509a320-00a0-008f-00b6-002507510eca</scan:UUID>"
            + "<scan:Certifications><scan:Certification><scan:Name>calnolin-certified-scan</scan:Name><scan:Version>1.4</scan:Version></scan:Certification></scan:Certifications>"
            + "<scan:Platen><scan:PlatenInputCaps>"
            + "<scan:MinWidth>16</scan:MinWidth><scan:MaxWidth>2550</scan:MaxWidth><scan:MinHeight>16</scan:MinHeight><scan:MaxHeight>3508</scan:MaxHeight>"
            + "<scan:SettingProfiles><scan:SettingProfile>"
            + "<scan:ColorModes><scan:ColorMode>RGB24</scan:ColorMode><scan:ColorMode>Grayscale8</scan:ColorMode><scan:ColorMode>RGB24</scan:ColorMode></scan:ColorModes>"
            + "<scan:ContentTypes><pwg:ContentType>Photo</pwg:ContentType><pwg:ContentType>Text</pwg:ContentType></scan:ContentTypes>"
            + "<scan:DocumentFormats><pwg:DocumentFormat>application/pdf</pwg:DocumentFormat><pwg:DocumentFormat>image/jpeg</pwg:DocumentFormat></scan:DocumentFormats>"
            + "<scan:SupportedResolutions><scan:DiscreteResolutions>"
            + "<scan:DiscreteResolution><scan:XResolution>600</scan:XResolution><scan:YResolution>600</scan:YResolution></scan:DiscreteResolution>"
            + "<scan:DiscreteResolution><scan:XResolution>300</scan:XResolution><scan:YResolution>300</scan:YResolution></scan:DiscreteResolution>"
            + "</scan:DiscreteResolutions></scan:SupportedResolutions>"
            + "<scan:SupportedResolutions><scan:ColorMode>Grayscale8</scan:ColorMode><scan:ResolutionRange>"
            + "<scan:XResolutionRange><scan:Min>100</scan:Min><scan:Max>600</scan:Max><scan:Normal>400</scan:Normal><scan:Step>1</scan:Step></scan:XResolutionRange>"
            + "<scan:YResolutionRange><scan:Min>100</scan:Min><scan:Max>600</scan:Max><scan:Normal>400</scan:Normal><scan:Step>1</scan:Step></scan:YResolutionRange>"
            + "</scan:ResolutionRange></scan:SupportedResolutions>"
            + "</scan:SettingProfile></scan:SettingProfiles>"
            + "</scan:PlatenInputCaps></scan:Platen>"
            + "<scan:BrightnessSupport><scan:Min>-100</scan:Min><scan:Max>100</scan:Max><scan:Normal>0</scan:Normal><scan:Step>0</scan:Step></scan:BrightnessSupport>"
            + "<scan:CompressionFactorSupport><scan:Min>0</scan:Min><scan:Max>100</scan:Max><scan:Normal>50</scan:Normal><scan:Step>5</scan:Step></scan:CompressionFactorSupport>"
            + "</scan:ScannerCapabilities>";

    @Test
    public void capabilitiesDocumentBecomesScannerInformation() throws Exception {
        // AnnotationStrategy lets Simple XML honour @Convert annotations on the model, and false
        // reads non-strictly, so elements the model does not map are skipped instead of failing
        // the read.
        ScannerCapabilities capabilities = new Persister(new AnnotationStrategy()).read(ScannerCapabilities.class, CAPABILITIES, false);
        // A bare Scanner with the document's UUID and model name, nothing else set.
        Scanner scanner = new Scanner.Builder("4509a320-00a0-008f-00b6-002507510eca", "Stand-in Scanner").build();

        ScannerInformation information = EsclScannerCapabilitiesConverter.toScannerInformation(scanner, capabilities);

        InputInformation platen = information.getPlaten();
        // MaxWidth 2550 is expected as 2551 / 300 inches, about 8.503, and MinHeight 16 as 15 /
        // 300, while the raw MaxHeight stays 3508.
        assertEquals(2551 / 300.0, platen.getMaxWidth(), 1e-9);
        assertEquals(15 / 300.0, platen.getMinHeight(), 1e-9);
        assertEquals(3508.0, platen.getMaxHeightRawValue(), 0);
        // The document lists RGB24 twice; comparing as sets checks which modes arrive, not how
        // often.
        assertEquals(new HashSet<>(Arrays.asList(new ScanColorMode("RGB24", CommonColorModes.RGB24), new ScanColorMode("Grayscale8", CommonColorModes.Grayscale8))),
                new HashSet<>(platen.getColorModes()));
        // The MIME types application/pdf and image/jpeg map to PDF and JPEG.
        assertEquals(new HashSet<>(Arrays.asList(DocumentFormat.PDF, DocumentFormat.JPEG)), new HashSet<>(platen.getDocumentFormats()));
        assertEquals(new HashSet<>(Arrays.asList(ContentType.Photo, ContentType.Text)), new HashSet<>(platen.getContentTypes()));

        // Discrete resolutions are stored under Default, which also answers for colour modes
        // without their own list; the grey range keeps the known values inside it.
        SupportedResolution colour = platen.getSupportedResolutions().getResolutionByColorMode(CommonColorModes.RGB24);
        // The document gives 600 before 300, yet the list is expected in ascending order, with 300
        // as the default.
        assertEquals(Arrays.asList(new ScanResolution(300, 300), new ScanResolution(600, 600)), colour.getResolutions());
        assertEquals(new ScanResolution(300, 300), colour.getDefaultResolution());
        SupportedResolution grey = platen.getSupportedResolutions().getResolutionByColorMode(CommonColorModes.Grayscale8);
        // For a range of 100 to 600 with Normal 400, the expected list holds 150, 300, 400 and 600
        // but not the Min of 100, and Normal becomes the default.
        assertEquals(Arrays.asList(new ScanResolution(150, 150), new ScanResolution(300, 300), new ScanResolution(400, 400), new ScanResolution(600, 600)), grey.getResolutions());
        assertEquals(new ScanResolution(400, 400), grey.getDefaultResolution());

        // The single Certification element becomes the first list entry, with its name kept as
        // written.
        Certification certification = information.getCertifications().get(0);
        assertEquals("calnolin-certified-scan", certification.getName());
        // The version is compared as a parsed Version, not as the text "1.4".
        assertEquals(Version.fromString("1.4"), certification.getVersion());

        // Min -100 is kept as given, sign included.
        assertEquals(-100, information.getBrightnessSupport().getMin());
        // Brightness Step 0 in the document is expected as 1.
        assertEquals(1, information.getBrightnessSupport().getStep());
        assertEquals(50, information.getCompressionFactor().getNormal());
        // CompressionFactorSupport passes through unchanged: Normal 50, Step 5.
        assertEquals(5, information.getCompressionFactor().getStep());
        // The document has no Adf or ContrastSupport element, and both come back null.
        assertNull(information.getAdf());
        assertNull(information.getContrastSupport());
    }
}
