/*
 * Builds the eSCL request settings from the app's generic ScanSettings and the capabilities the
 * scanner reports. toEsclScanSettings copies simple fields directly and uses helpers for the input
 * source name, the color mode, the choice of document format field, and the scan region. The
 * region helpers convert page-size inches to 1/300-inch units, cap them at the active input
 * source's maximums and, for ADF input, recompute the offsets from the feeder's justification. All
 * methods are static and keep no state.
 */
package org.calnolin.scan.library.escl.converters;

import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.escl.ESCLConstants;
import org.calnolin.scan.library.escl.models.ESCLScanSettings;
import org.calnolin.scan.library.escl.models.ScanRegion;
import org.calnolin.scan.library.escl.models.ScanRegions;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.AdfJustification;
import org.calnolin.scan.library.shared.models.ScannerInformation.Certification;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.XImagePosition;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.YImagePosition;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class EsclScanSettingsConverter {
    /**
     * Multiplier from inches to 1/300-inch units; 8.5 inches becomes 2550.
     */
    private static final double THREE_HUNDREDTHS_OF_INCHES = 300;

    public static ESCLScanSettings toEsclScanSettings(Scanner scanner, ScanSettings scanSettings) {
        ESCLScanSettings esclScanSettings = new ESCLScanSettings();
        esclScanSettings.Version = ESCLConstants.VERSION;
        esclScanSettings.Intent = scanSettings.getIntent() != null ? scanSettings.getIntent().name() : null;
        esclScanSettings.InputSource = getEsclInputSource(scanSettings);
        esclScanSettings.CompressionFactor = scanSettings.getCompressionFactor();
        esclScanSettings.ColorMode = getColorMode(scanSettings, scanner.getScannerInformation());
        if (scanSettings.getResolution() != null) {
            esclScanSettings.XResolution = scanSettings.getResolution().getX();
            esclScanSettings.YResolution = scanSettings.getResolution().getY();
        }
        // The chosen file format's MIME type wins; otherwise the intent's MIME type is used; with
        // neither, the value stays null.
        String eSclDocumentFormat = null;
        if (scanSettings.getFileFormat() != null) {
            eSclDocumentFormat = scanSettings.getFileFormat().getMimeType();
        } else if (scanSettings.getIntent() != null) {
            eSclDocumentFormat = scanSettings.getIntent().getMimeType().getMimeType();
        }

        // Only one of the two fields is set: protocol version 2.1 or later uses DocumentFormatExt,
        // while 2.0 or an unknown version uses DocumentFormat.
        if (scanSettings.getDeviceProtocolVersion() != null &&
                scanSettings.getDeviceProtocolVersion().compareTo(Version.fromString("2.1")) >= 0) {
            esclScanSettings.DocumentFormatExt = eSclDocumentFormat;
        } else {
            esclScanSettings.DocumentFormat = eSclDocumentFormat;
        }

        esclScanSettings.Duplex = scanSettings.isDuplex();

        // The wrapper is always created, even when no page size is set and its region list ends up
        // null.
        esclScanSettings.ScanRegions = new ScanRegions();

        // MustHonor is set only when the scanner reports calnolin-certified-scan at version 1.4 or
        // later and a page size is given. For example, 1.4 and 2.0 qualify but 1.3 does not.
        // Otherwise the field keeps its default.
        List<Certification> certifications = scanner.getScannerInformation().getCertifications();
        if (certifications != null && certifications.size() > 0) {
            for (Certification certification : certifications) {
                if (certification != null &&
                        certification.getName().equals("calnolin-certified-scan")) {
                    Version currentVersion = certification.getVersion();
                    if (currentVersion != null && scanSettings.getPageSize() != null &&
                            (currentVersion.getMajor() > 1 || (currentVersion.getMajor() == 1 && currentVersion.getMinor() >= 4))) {
                        esclScanSettings.ScanRegions.MustHonor = scanSettings.getPageSize().isMustHonor();
                    }
                }
            }
        }

        // Null when no page size is set; otherwise a one-element list whose element is null if the
        // page size is not must-honor.
        esclScanSettings.ScanRegions.ScanRegions = getScanRegions(scanSettings, scanner.getScannerInformation());

        if (scanSettings.getContentType() != null) {
            esclScanSettings.ContentType = scanSettings.getContentType().name();
        }

        esclScanSettings.ContentType = scanSettings.getContentType() != null ? scanSettings.getContentType().name() : null;

        esclScanSettings.BlankPageDetection = scanSettings.getBlankPageDetection();

        // BlankPageDetectionAndRemoval is left at its default unless blank-page settings exist.
        if (scanSettings.getScanBlankPageDetection() != null) {
            esclScanSettings.BlankPageDetectionAndRemoval = scanSettings.getScanBlankPageDetection().isEnable();
        }

        esclScanSettings.Brightness = scanSettings.getBrightValue();
        esclScanSettings.Sharpen = scanSettings.getSharpenValue();
        esclScanSettings.Contrast = scanSettings.getContrastValue();
        esclScanSettings.Threshold = scanSettings.getThresholdValue();

        return esclScanSettings;
    }

    /**
     * Adf maps to Feeder and Camera to FilmReader; every other source, Platen included, maps to
     * Platen. An unset source gives null.
     */
    private static String getEsclInputSource(ScanSettings scanSettings) {
        if (scanSettings.getInputSource() == null) {
            return null;
        }
        switch (scanSettings.getInputSource()) {
            case Adf:
                return "Feeder";
            case Camera:
                return "FilmReader";
            default:
                return "Platen";
        }
    }

    /**
     * Returns the capability block for the active source; for ADF, a true duplex flag selects the
     * duplex capabilities and null or false selects simplex. Sources outside the three cases fall
     * back to the camera capabilities. The result supplies the maximums for region sizing.
     */
    private static InputInformation getInputInformation(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        if (scanSettings.getInputSource() == null) {
            return null;
        }

        if (scannerInformation == null) {
            return null;
        }

        switch (scanSettings.getInputSource()) {
            case Platen:
                return scannerInformation.getPlaten();
            case Adf:
                if (scannerInformation.getAdf() == null) {
                    return null;
                }
                return scanSettings.isDuplex() != null && scanSettings.isDuplex() ?
                        scannerInformation.getAdf().getDuplex() : scannerInformation.getAdf().getSimplex();
            case Camera:
                return scannerInformation.getCamera();
            default:
                return scannerInformation.getCamera();
        }
    }

    /**
     * Returns null, leaving the choice to the scanner, when no mode is set or the mode is Auto.
     * Non-JPEG output sends the chosen code. JPEG with BlackAndWhite1 is replaced by a grayscale
     * mode, and other JPEG modes pass through.
     */
    private static String getColorMode(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        String scanColorMode = null;
        if (scanSettings.getScanColorMode() == null ||
                scanSettings.getScanColorMode().getColorMode() == CommonColorModes.Auto) {
            scanColorMode = null;
        } else if (scanSettings.getFileFormat() != DocumentFormat.JPEG) {
            scanColorMode = scanSettings.getScanColorMode().getCode();
        } else if (scanSettings.getScanColorMode().getColorMode() == CommonColorModes.BlackAndWhite1) {
            scanColorMode = retrieveDefaultColorBwJpeg(scanSettings, scannerInformation);
        } else {
            scanColorMode = scanSettings.getScanColorMode().getCode();
        }
        return scanColorMode;
    }


    /**
     * Returns the code of the first advertised Grayscale8 mode. With no capability list, or a
     * single listed mode that isn't Grayscale8, it returns the name "Grayscale8". Otherwise it
     * returns the second listed mode if the first is BlackAndWhite1 and the first one if not:
     * [BlackAndWhite1, X] gives X's code, and [X, Y] gives X's code.
     */
    private static String retrieveDefaultColorBwJpeg(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        String scanColorMode = null;
        InputInformation inputInformation = getInputSourceCaps(scanSettings, scannerInformation);
        if (inputInformation == null || inputInformation.getColorModes() == null || inputInformation.getColorModes().isEmpty()) {
            scanColorMode = CommonColorModes.Grayscale8.name();
        } else {
            for (ScanColorMode sanCM : inputInformation.getColorModes()) {
                if (sanCM.getColorMode() == CommonColorModes.Grayscale8) {
                    return sanCM.getCode();
                }
            }
            //Default is Grayscale8
            int indexOfGray = 0;
            if (inputInformation.getColorModes().get(0).getColorMode() == CommonColorModes.BlackAndWhite1) {
                indexOfGray = 1;
            }
            if (inputInformation.getColorModes().size() > 1) {
                return inputInformation.getColorModes().get(indexOfGray).getCode();
            } else {
                return CommonColorModes.Grayscale8.name();
            }
        }
        return scanColorMode;
    }

    /**
     * Same selection as getInputInformation, except that sources outside the three cases give null
     * instead of the camera capabilities.
     */
    private static InputInformation getInputSourceCaps(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        if (scannerInformation == null || scanSettings.getInputSource() == null) {
            return null;
        }

        switch (scanSettings.getInputSource()) {
            case Platen:
                return scannerInformation.getPlaten();
            case Adf:
                if (scannerInformation.getAdf() == null) {
                    return null;
                }
                return scanSettings.isDuplex() != null && scanSettings.isDuplex() ?
                        scannerInformation.getAdf().getDuplex() : scannerInformation.getAdf().getSimplex();
            case Camera:
                return scannerInformation.getCamera();
            default:
                return null;
        }
    }

    private static ArrayList<ScanRegion> getScanRegions(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        if (scanSettings.getPageSize() == null) {
            return null;
        }
        ArrayList<ScanRegion> regions = new ArrayList<>();
        regions.add(createScanRegion(scanSettings, scannerInformation));
        return regions;
    }

    /**
     * Returns null unless the page size is must-honor. Each value is inches × 300, capped by the
     * matching maximum and floored: XOffset and Width use the maximum width, YOffset and Height
     * the maximum height. For example, an 8.5-inch width with a maximum of 2400 gives 2400, and
     * with no maximum it gives 2550.
     */
    private static ScanRegion createScanRegion(ScanSettings scanSettings, ScannerInformation scannerInformation) {
        InputInformation inputInformation = getInputInformation(scanSettings, scannerInformation);
        ScanRegion scanRegion = new ScanRegion();
        if (!scanSettings.getPageSize().isMustHonor()) {
            return null;
        }
        scanRegion.XOffset = getScanAreaDimension(scanSettings.getPageSize().getxOffsetInch(),
                inputInformation == null ? null : inputInformation.getMaxWidthRawValue());
        scanRegion.YOffset = getScanAreaDimension(scanSettings.getPageSize().getyOffsetInch(),
                inputInformation == null ? null : inputInformation.getMaxHeightRawValue());
        scanRegion.Height = getScanAreaDimension(scanSettings.getPageSize().getHeightInch(),
                inputInformation == null ? null : inputInformation.getMaxHeightRawValue());
        scanRegion.Width = getScanAreaDimension(scanSettings.getPageSize().getWidthInch(),
                inputInformation == null ? null : inputInformation.getMaxWidthRawValue());

        // For ADF input with a reported justification, the offsets computed from the page size are
        // replaced by positions derived from the region size and the feeder's maximums.
        if (scanSettings.getInputSource() == InputSource.Adf &&
                inputInformation != null && scannerInformation.getAdf() != null &&
                scannerInformation.getAdf().getJustification() != null) {
            AdfJustification justification = scannerInformation.getAdf().getJustification();
            scanRegion.XOffset = getXAdfOffset(justification.getXPosition(), scanRegion.Width, inputInformation.getMaxWidthRawValue());
            scanRegion.YOffset = getYAdfOffset(justification.getYPosition(), scanRegion.Height, inputInformation.getMaxHeightRawValue());
        }
        return scanRegion;
    }

    /**
     * Left gives 0, Center half the spare width floored, and Right all of the spare width; a
     * missing position or maximum gives 0. With a maximum of 2550 and a width of 2400, Center
     * gives 75 and Right gives 150. Because the caller caps the width at this same maximum, the
     * spare width is never negative.
     */
    private static int getXAdfOffset(XImagePosition xImagePosition, int width, Double MaxWidthRawValue) {
        if (xImagePosition == null || MaxWidthRawValue == null) {
            return 0;
        }
        switch (xImagePosition) {
            case Left:
                return 0;
            case Center:
                return (int) Math.floor(((MaxWidthRawValue - width) / 2));
            case Right:
                return (int) Math.floor((MaxWidthRawValue - width));
            default:
                return 0;
        }
    }

    /**
     * Top gives 0, Center half the spare height floored, and Bottom all of it; a missing position
     * or maximum gives 0. With a maximum of 3300 and a height of 3000, Center gives 150 and Bottom
     * gives 300.
     */
    private static int getYAdfOffset(YImagePosition yImagePosition, int height, Double MaxHeightRawValue) {
        if (yImagePosition == null || MaxHeightRawValue == null) {
            return 0;
        }
        switch (yImagePosition) {
            case Top:
                return 0;
            case Center:
                return (int) Math.floor(((MaxHeightRawValue - height) / 2));
            case Bottom:
                return (int) Math.floor((MaxHeightRawValue - height));
            default:
                return 0;
        }
    }

    /**
     * Floors after taking the minimum, so a fractional maximum is floored too. For example, 11
     * inches gives 3300, which a maximum of 3508 leaves unchanged and a maximum of 3200.5 cuts to
     * 3200.
     */
    private static Integer getScanAreaDimension(double dimensionInches, Double specifiedMaxDimension) {
        double dimIn300thOfInch = dimensionInches * THREE_HUNDREDTHS_OF_INCHES;
        if (specifiedMaxDimension == null) {
            return (int) Math.floor(dimIn300thOfInch);
        }
        return (int) Math.floor(Math.min(dimIn300thOfInch, specifiedMaxDimension));
    }
}
