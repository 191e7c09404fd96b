/*
 * Holds the capabilities and status a scanner reports over IPP and converts them into the shared
 * ScannerInformation and ScannerStatus models. toScannerInformation builds one InputInformation
 * from the supported color modes and document formats. It then attaches that object to each input
 * the device lists among its supported sources. toScannerStatus maps the numeric DeviceState. The
 * helpers read the public fields directly, so those fields must be filled before either conversion
 * is called; a null list counts as nothing supported.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.library.shared.models.ScannerInformation.AdfInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;

public class IPPScannerInformation {

    public String DeviceId;
    public String DeviceName;
    public String DeviceLocation;
    public String DeviceInfo;
    public String DeviceMakeAndModel;
    public String DeviceGeoLocation;
    public String DeviceUUID;

    public String DeviceCharacterSetConfigured;
    public String DeviceNaturalLangConfigured;
    public List<String> DeviceCharacterSetSupported;
    public List<String> DeviceNaturalLangSupported;
    public List<String> DeviceOutputDocumentFormatSupported;
    public List<String> DeviceInputAttributesSupported;
    public String DeviceOutputDocumentFormatDefault;

    public IPPScannerStatus DeviceStatus;
    public List<String> DeviceIcons;

    public List<IPPDestinationURIReady> DeviceDestinationURIReady;
    public Boolean DeviceMultipleDestinationURISSupported;

    public List<IPPScanSettings> DeviceInputAttributesDefaults;
    public List<String> DeviceInputSourceSupported;
    public List<String> DeviceInputSidesSupported;
    public List<IPPResolution> DeviceInputResolutionSupported;
    public List<String> DeviceInputColorModeSupported;

    public List<String> DeviceDestinationURISchemesSupported;
    public List<String> DeviceIPPFeaturesSupported;

    /**
     * Only the name, make and model, and the source, sides, color-mode and format lists feed the
     * result; fields such as DeviceUUID or DeviceInputResolutionSupported are ignored. An input
     * that is not listed never has its setter called.
     */
    public ScannerInformation toScannerInformation() {

        final ScannerInformation info = new ScannerInformation();
        info.setName(DeviceName);
        info.setMakeAndModel(DeviceMakeAndModel);

        // The platen, both ADF modes and the camera all receive this same InputInformation
        // instance, so a later change made through one of them shows in all of them.
        final InputInformation source = createInputInformation();
        if (isInputSupported(IPPScanInputSource.PLATEN)) {
            info.setPlaten(source);
        }
        if (isInputSupported(IPPScanInputSource.ADF)) {
            // The ADF entry is set even when the sides list names neither mode; e.g. with "adf"
            // supported and a null sides list it carries neither simplex nor duplex.
            final AdfInformation adfInformation = new AdfInformation();
            if (supportsSimplex())
                adfInformation.setSimplex(source);
            if (supportsDuplex())
                adfInformation.setDuplex(source);
            info.setAdf(adfInformation);
        }
        if (isInputSupported(IPPScanInputSource.FILM_READER)) {
            info.setCamera(source);
        }
        return info;
    }

    /**
     * DeviceStatus must be non-null; reading DeviceState from a null DeviceStatus throws
     * NullPointerException.
     */
    public ScannerStatus toScannerStatus() {

        final ScannerStatus status = new ScannerStatus();
        status.setScannerState(convertIppStateToScannerState());
        return status;
    }


    /**
     * Any DeviceState outside 3 to 5 maps to UNKNOWN, including 0, the int default of a status
     * that was never set.
     */
    private ScannerState convertIppStateToScannerState() {

        switch (DeviceStatus.DeviceState) {
            case 3: // idle
                return ScannerState.IDLE;
            case 4: // processing
                return ScannerState.PROCESSING;
            case 5: // stopped
                return ScannerState.STOPPED;
            default:
                return ScannerState.UNKNOWN;
        }

    }

    /**
     * Each keyword is matched by exact, case-sensitive list membership; e.g. ["platen","adf"]
     * gives true for PLATEN and ADF and false for FILM_READER. A name that is none of the three
     * constants always gives false.
     */
    private boolean isInputSupported(final String name) {
        if (DeviceInputSourceSupported == null || DeviceInputSourceSupported.isEmpty()) {
            return false;
        }

        switch (name) {
            case IPPScanInputSource.PLATEN:
                return DeviceInputSourceSupported.contains(IPPScanInputSource.PLATEN);

            case IPPScanInputSource.ADF:
                return DeviceInputSourceSupported.contains(IPPScanInputSource.ADF);

            case IPPScanInputSource.FILM_READER:
                return DeviceInputSourceSupported.contains(IPPScanInputSource.FILM_READER);

            default:
                return false;
        }
    }

    private InputInformation createInputInformation() {

        final InputInformation input = new InputInformation();
        input.setColorModes(convertColorModes(DeviceInputColorModeSupported));
        input.setDocumentFormats(convertDocumentFormats(DeviceOutputDocumentFormatSupported));
        // The page sizes do not come from the device: every input reports the single A4 entry, 297
        // by 210 millimetres.
        input.setPageSizes(Collections.singletonList(new PageSize("A4", 297.0 /* Millimeters */, 210.0 /* Millimeters */, PageSize.Unit.Millimeters)));
        return input;
    }

    /**
     * Keeps the device's order and uses the raw keyword as the name; a null list gives an empty
     * list, not null.
     */
    private List<ScanColorMode> convertColorModes(final List<String> ippColorModes) {

        final List<ScanColorMode> result = new ArrayList<>();
        if (ippColorModes == null) {
            return result;
        }

        for (final String colorMode : ippColorModes) {
            result.add(new ScanColorMode(colorMode, getCommonColorMode(colorMode)));
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive, so "Color" falls through to Auto, and a null keyword
     * throws NullPointerException in the string switch.
     */
    private CommonColorModes getCommonColorMode(final String ippColorMode) {

        switch (ippColorMode) {
            case COLOR:
                return CommonColorModes.RGB24;

            case MONOCHROME:
                return CommonColorModes.Grayscale4;

            case BI_LEVEL:
                return CommonColorModes.BlackAndWhite1;

            case AUTO:
            default:
                return CommonColorModes.Auto;
        }
    }

    /**
     * Each MIME type is parsed by DocumentFormat.parseFromMimeType, giving one result per entry in
     * the same order; a null list gives an empty list.
     */
    private List<DocumentFormat> convertDocumentFormats(List<String> ipptDocumentFormats) {

        final List<DocumentFormat> documentFormats = new ArrayList<>();
        if (ipptDocumentFormats == null) {
            return documentFormats;
        }

        for (String documentFormat : ipptDocumentFormats) {
            documentFormats.add(DocumentFormat.parseFromMimeType(documentFormat));
        }
        return documentFormats;
    }

    // Constants for getCommonColorMode
    private static final String COLOR = "color";
    private static final String MONOCHROME = "monochrome";
    private static final String BI_LEVEL = "bi-level";
    private static final String AUTO = "auto";

    /**
     * True only when the exact keyword "one-sided" is listed.
     */
    private boolean supportsSimplex() {

        return DeviceInputSidesSupported != null && DeviceInputSidesSupported.contains(IPPScannerSides.ONE_SIDED);
    }

    /**
     * Any listed value other than "one-sided" counts as duplex; e.g.
     * ["one-sided","two-sided-short-edge"] makes both this method and supportsSimplex true.
     */
    private boolean supportsDuplex() {

        if (DeviceInputSidesSupported == null) {
            return false;
        }

        for (final String sidesSupported : DeviceInputSidesSupported) {
            if (IPPScannerSides.isDuplex(sidesSupported)) {
                return true;
            }
        }
        return false;
    }
}
