/*
 * Maps the generic ScanSettings model onto the IPP scan settings model, turning each setting into
 * the keyword or value form used for IPP input attributes.
 */
package org.calnolin.scan.library.ipp.converters;

import java.util.Collections;

import org.calnolin.scan.library.ipp.datatypes.IPPResolution;
import org.calnolin.scan.library.ipp.datatypes.IPPScanSettings;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.InputSource;

/**
 * Converts from the generic scan settings model to
 * the IPP scan settings model
 */
public class IppScanSettingsConverter {

    public static IPPScanSettings toIppScanSettings(final ScanSettings scanSettings) {
        final IPPScanSettings ippScanSettings = new IPPScanSettings();
        ippScanSettings.inputColorMode = scanSettings.getScanColorMode().getCode();
        ippScanSettings.inputSource = getIppInputSource(scanSettings.getInputSource());
        ippScanSettings.outputDocumentFormatAccepted = Collections.singletonList(scanSettings.getFileFormat().getMimeType());
        // isDuplex is a Boolean, so null counts as one-sided rather than throwing on unboxing;
        // only an explicit true gives two-sided-long-edge.
        ippScanSettings.inputSides = scanSettings.isDuplex() != null && scanSettings.isDuplex() ? "two-sided-long-edge" : "one-sided";
        ippScanSettings.inputMedia = scanSettings.getPageSize().getName();
        // Without a resolution inputResolution stays null, and WriteInputAttributesColData then
        // leaves the input-resolution member out.
        if (scanSettings.getResolution() != null) {
            ippScanSettings.inputResolution = new IPPResolution(scanSettings.getResolution().getX(), scanSettings.getResolution().getY());
        }
        return ippScanSettings;
    }

    /**
     * Adf maps to adf and Camera to film-reader; every other source falls through to platen. A
     * null source throws NullPointerException, because switching on a null enum does.
     */
    private static String getIppInputSource(final InputSource inputSource) {
        switch (inputSource) {
            case Adf:
                return "adf";
            case Camera:
                return "film-reader";
            default:
                return "platen";
        }
    }
}
