/*
 * Turns a parsed eSCL capabilities document into the shared ScannerInformation model.
 * toScannerInformation copies the top-level fields, then builds the platen, ADF simplex and
 * duplex, and camera descriptions through toInputInformation, each paired with the setting profile
 * picked by getSettingProfileOrDefault. Resolutions are grouped by color mode: discrete values are
 * used when reported, otherwise the fixed candidate list is filtered by the reported range, and a
 * default is picked from what remains. Enhancement ranges with a zero step are rewritten in the
 * caller's capabilities object before being copied, and the finished result is passed through
 * EpsonContentTypeException.apply with the scanner.
 */
package org.calnolin.scan.library.escl.converters;

import static com.annimon.stream.Collectors.toList;
import static com.annimon.stream.Stream.of;
import static com.annimon.stream.Stream.ofNullable;
import static org.calnolin.scan.library.shared.helpers.EnumUtils.checkedParsedValue;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.calnolin.scan.library.escl.exceptions.EpsonContentTypeException;
import org.calnolin.scan.library.escl.models.Adf;
import org.calnolin.scan.library.escl.models.AdfOption;
import org.calnolin.scan.library.escl.models.ColorMode;
import org.calnolin.scan.library.escl.models.DiscreteResolution;
import org.calnolin.scan.library.escl.models.EsclCertification;
import org.calnolin.scan.library.escl.models.EsclContentType;
import org.calnolin.scan.library.escl.models.Format;
import org.calnolin.scan.library.escl.models.InputSourceCaps;
import org.calnolin.scan.library.escl.models.Intent;
import org.calnolin.scan.library.escl.models.Justification;
import org.calnolin.scan.library.escl.models.ResolutionRange;
import org.calnolin.scan.library.escl.models.ScannerCapabilities;
import org.calnolin.scan.library.escl.models.SettingProfile;
import org.calnolin.scan.library.shared.helpers.EnumUtils;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.AdfInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.AdfJustification;
import org.calnolin.scan.library.shared.models.ScannerInformation.Certification;
import org.calnolin.scan.library.shared.models.ScannerInformation.CompressionFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.ScannerInformation.ImageEnhancementFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolutions;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.XImagePosition;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.YImagePosition;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.PageSizeFactory;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanIntent;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class EsclScannerCapabilitiesConverter {
    /**
     * Candidate resolutions offered when a scanner reports only a range; convertRangeResolution
     * keeps each entry whose X and Y both lie within the tightest bounds of the two axis ranges.
     */
    static List<ScanResolution> supportedDiscreteValuesForDynamicRange = Arrays.asList(
            new ScanResolution(72, 72),
            new ScanResolution(75, 75),
            new ScanResolution(150, 150),
            new ScanResolution(300, 300),
            new ScanResolution(400, 400),
            new ScanResolution(600, 600),
            new ScanResolution(1200, 1200)
    );

    /**
     * Preferred defaults tried in order by selectDefaultFromDiscrete: 200×200 first, then 300×300,
     * and only if neither is offered, the lowest resolution by ScanResolution.compare.
     */
    private static final ScanResolution DEFAULT_PRIMARY_RESOLUTION = new ScanResolution(200, 200);
    private static final ScanResolution DEFAULT_SECONDARY_RESOLUTION = new ScanResolution(300, 300);

    /**
     * Each input source is null when the device does not describe it, and each enhancement factor
     * is null when its support block is absent. The capabilities argument is modified in place by
     * the step normalisation below, so the caller's object shows Step 1 wherever the device sent
     * 0.
     */
    public static ScannerInformation toScannerInformation(Scanner scanner, ScannerCapabilities capabilities) {
        ScannerInformation scannerInformation = new ScannerInformation();
        scannerInformation.setVersion(capabilities.Version);
        scannerInformation.setMakeAndModel(capabilities.MakeAndModel);
        scannerInformation.setIconUri(capabilities.IconURI);
        scannerInformation.setScannerId(capabilities.UUID);
        scannerInformation.setPlaten(getPlatenInformation(capabilities));
        scannerInformation.setAdf(getAdfInformation(capabilities.SettingProfiles, capabilities.Adf));
        scannerInformation.setCamera(getCameraInformation(capabilities));
        scannerInformation.setCertifications(convertCertifications(capabilities.Certifications));
        scannerInformation.setAdminUri(capabilities.AdminURI);
        scannerInformation.setManufacturer(capabilities.Manufacturer);
        scannerInformation.setBlankPageDetection(capabilities.BlankPageDetection);
        scannerInformation.setBlankPageDetectionAndRemoval(capabilities.BlankPageDetectionAndRemoval);

        // A reported step of 0 is treated as a step of 1
        if (capabilities.CompressionFactorSupport != null && capabilities.CompressionFactorSupport.Step == 0) {
            // Written back into the caller's object before CompressionFactor is built, so the
            // copied range also carries the step of 1.
            capabilities.CompressionFactorSupport.Step = 1;
        }
        scannerInformation.setCompressionFactor(
                capabilities.CompressionFactorSupport != null ? new CompressionFactor(capabilities.CompressionFactorSupport) : null
        );
        // The same zero-step rule is applied separately to brightness, sharpen, contrast and
        // threshold, each before its ImageEnhancementFactor is built.
        if (capabilities.BrightnessSupport != null && capabilities.BrightnessSupport.Step == 0) {
            capabilities.BrightnessSupport.Step = 1;
        }
        scannerInformation.setBrightnessSupport(
                capabilities.BrightnessSupport != null ? new ImageEnhancementFactor(capabilities.BrightnessSupport) : null
        );
        if (capabilities.SharpenSupport != null && capabilities.SharpenSupport.Step == 0) {
            capabilities.SharpenSupport.Step = 1;
        }
        scannerInformation.setSharpenSupport(
                capabilities.SharpenSupport != null ? new ImageEnhancementFactor(capabilities.SharpenSupport) : null
        );
        if (capabilities.ContrastSupport != null && capabilities.ContrastSupport.Step == 0) {
            capabilities.ContrastSupport.Step = 1;
        }
        scannerInformation.setContrastSupport(
                capabilities.ContrastSupport != null ? new ImageEnhancementFactor(capabilities.ContrastSupport) : null
        );
        if (capabilities.ThresholdSupport != null && capabilities.ThresholdSupport.Step == 0) {
            capabilities.ThresholdSupport.Step = 1;
        }
        scannerInformation.setThresholdSupport(
                capabilities.ThresholdSupport != null ? new ImageEnhancementFactor(capabilities.ThresholdSupport) : null
        );

        // Callers receive the return value of EpsonContentTypeException.apply, which is given the
        // scanner alongside the built information.
        return EpsonContentTypeException.apply(scanner, scannerInformation);
    }

    /**
     * Only the scanner id is set, to a fresh random UUID string, so each call yields a distinct
     * id; all other fields keep whatever the ScannerInformation constructor leaves.
     */
    public static ScannerInformation getEmptyScannerInformation() {
        ScannerInformation scannerInformation = new ScannerInformation();
        scannerInformation.setScannerId(UUID.randomUUID().toString());
        return scannerInformation;
    }

    /**
     * Returns null when the device reports no ADF. Simplex and duplex are converted only when
     * their input caps are present, each looking up its own setting profile, so a simplex-only
     * feeder leaves duplex unset; justification and options are set either way, possibly to null
     * or an empty list.
     */
    private static AdfInformation getAdfInformation(List<SettingProfile> apiSettingProfiles, Adf apiAdf) {
        if (apiAdf == null) {
            return null;
        }

        AdfInformation adfInformation = new AdfInformation();

        if (apiAdf.AdfSimplexInputCaps != null) {
            SettingProfile settingProfile = getSettingProfileOrDefault(apiSettingProfiles, apiAdf.AdfSimplexInputCaps);
            adfInformation.setSimplex(toInputInformation(apiAdf.AdfSimplexInputCaps, settingProfile));
        }

        if (apiAdf.AdfDuplexInputCaps != null) {
            SettingProfile settingProfile = getSettingProfileOrDefault(apiSettingProfiles, apiAdf.AdfDuplexInputCaps);
            adfInformation.setDuplex(toInputInformation(apiAdf.AdfDuplexInputCaps, settingProfile));
        }

        adfInformation.setJustification(convertAdfJustification(apiAdf.Justification));
        adfInformation.setAdfOptions(convertAdfOptions(apiAdf.AdfOptions));

        return adfInformation;
    }

    // Prefers the input source's own setting profile, then the scanner-wide one
    private static SettingProfile getSettingProfileOrDefault(List<SettingProfile> apiSettingProfiles, InputSourceCaps inputSourceCaps) {
        // Only the first profile of a list is used. For example, input caps with an empty profile
        // list and a scanner-wide list [A, B] yield A; if both lists are null or empty the result
        // is null, and the profile-based converters then produce empty results.
        if (inputSourceCaps != null && inputSourceCaps.SettingProfiles != null && inputSourceCaps.SettingProfiles.size() > 0)
            return inputSourceCaps.SettingProfiles.get(0);
        else if (apiSettingProfiles != null && apiSettingProfiles.size() != 0)
            return apiSettingProfiles.get(0);
        else
            return null;
    }

    private static AdfJustification convertAdfJustification(Justification apiJustification) {
        if (apiJustification == null) {
            return null;
        }

        AdfJustification justification = new AdfJustification();
        // A position that checkedParsedValue cannot map becomes None instead of failing the whole
        // conversion; a null justification block returns null above instead.
        justification.setXPosition(checkedParsedValue(apiJustification.XImagePosition, XImagePosition.class).orElseGet(() -> XImagePosition.None));
        justification.setYPosition(checkedParsedValue(apiJustification.YImagePosition, YImagePosition.class).orElseGet(() -> YImagePosition.None));

        return justification;
    }

    private static List<AdfInformation.AdfOption> convertAdfOptions(List<AdfOption> apiAdfOptions) {
        // A null option list yields an empty list; option texts that do not map to an
        // AdfInformation.AdfOption value are dropped rather than kept as null entries.
        return ofNullable(apiAdfOptions)
                .map(adfOption -> EnumUtils.checkedParsedValue(adfOption.text, AdfInformation.AdfOption.class).orElse(null))
                .withoutNulls()
                .collect(toList());
    }

    /**
     * Builds one input source description. Dimensions, offsets, intents and edge detection come
     * from the input caps; color modes, document formats, resolutions and content types come from
     * the setting profile and are empty when it is null.
     */
    private static InputInformation toInputInformation(InputSourceCaps apiInputCaps, SettingProfile settingProfile) {
        InputInformation inputInformation = new InputInformation();

        // Sizes are reported in 1/300 inch units and converted to inches
        inputInformation.setMaxWidth(apiInputCaps.MaxWidth == null ? null : (apiInputCaps.MaxWidth + 1) / 300.0d);
        inputInformation.setMaxHeight(apiInputCaps.MaxHeight == null ? null : (apiInputCaps.MaxHeight + 1) / 300.0d);

        // Minimums subtract one unit while maximums add one, so the range is widened by 1/300 inch
        // at each end. For example, MinWidth 16 gives 15 / 300 = 0.05 inch and MaxWidth 2549 gives
        // 2550 / 300 = 8.5 inches.
        inputInformation.setMinWidth(apiInputCaps.MinWidth == null ? null : (apiInputCaps.MinWidth - 1) / 300.0d);
        inputInformation.setMinHeight(apiInputCaps.MinHeight == null ? null : (apiInputCaps.MinHeight - 1) / 300.0d);

        // Raw values keep the device units, without the one-unit adjustment or the division by
        // 300.
        inputInformation.setMaxWidthRawValue(apiInputCaps.MaxWidth == null ? null : (double) apiInputCaps.MaxWidth);
        inputInformation.setMaxHeightRawValue(apiInputCaps.MaxHeight == null ? null : (double) apiInputCaps.MaxHeight);

        // Offsets are copied in device units, unconverted.
        inputInformation.setMaxXOffset(apiInputCaps.MaxXOffset == null ? null : (double) apiInputCaps.MaxXOffset);
        inputInformation.setMaxYOffset(apiInputCaps.MaxYOffset == null ? null : (double) apiInputCaps.MaxYOffset);

        inputInformation.setColorModes(convertColorModes(settingProfile == null ? null : settingProfile.ColorModes));
        inputInformation.setDocumentFormats(convertDocumentFormats(settingProfile == null ? null : settingProfile.DocumentFormats));
        inputInformation.setScanIntents(convertScanIntents(apiInputCaps.SupportedIntents));
        inputInformation.setEdgeAutoDetection(apiInputCaps.EdgeAutoDetection == null ? null : apiInputCaps.EdgeAutoDetection);
        // Page sizes are derived from the inch values set above, so this call must stay after the
        // size setters; a null min or max is passed through as null.
        inputInformation.setPageSizes(PageSizeFactory.getAvailablePageSizes(inputInformation.getMinWidth(), inputInformation.getMinHeight(), inputInformation.getMaxWidth(), inputInformation.getMaxHeight()));

        // A null profile gives an empty SupportedResolutions here, not null.
        inputInformation.setSupportedResolutions(convertResolution(settingProfile == null ? null : settingProfile.SupportedResolutions));

        inputInformation.setContentTypes(convertContentTypes(settingProfile == null ? null : settingProfile.ContentTypes));
        return inputInformation;
    }

    private static List<ScanColorMode> convertColorModes(Set<ColorMode> colorModes) {
        // Every reported mode is kept, carrying its raw text next to the CommonColorModes value
        // parsed from it; a null set gives an empty list.
        return ofNullable(colorModes)
                .map(colorMode -> new ScanColorMode(colorMode.text, CommonColorModes.parseString(colorMode.text)))
                .collect(toList());
    }

    private static List<DocumentFormat> convertDocumentFormats(Set<Format> apiFormats) {
        // Formats that DocumentFormat.parseFromMimeType maps to null are dropped.
        return ofNullable(apiFormats)
                .map(format -> DocumentFormat.parseFromMimeType(format.text))
                .withoutNulls()
                .collect(toList());
    }

    private static List<ScanIntent> convertScanIntents(List<Intent> scanIntents) {
        // Intent texts that checkedParsedValue cannot map give an empty Optional, and
        // flatMap(Optional::stream) drops them.
        return ofNullable(scanIntents)
                .map(intent -> checkedParsedValue(intent.text, ScanIntent.class))
                .flatMap(Optional::stream)
                .collect(toList());
    }

    /**
     * Returns an empty SupportedResolutions, never null, when the profile lists none. Each entry
     * is stored under its color mode, with Default used when the entry names none.
     */
    private static SupportedResolutions convertResolution(List<org.calnolin.scan.library.escl.models.SupportedResolutions> apiSupportedResolutions) {
        ScanResolution defaultResolution;
        SupportedResolutions supportedResolutions = new SupportedResolutions();
        if (apiSupportedResolutions == null) {
            return supportedResolutions;
        }
        for (org.calnolin.scan.library.escl.models.SupportedResolutions apiSupportedResolution : apiSupportedResolutions) {
            List<ScanResolution> resolutions = convertDiscreteResolutions(apiSupportedResolution.DiscreteResolutions);
            SupportedResolution supportedResolution = new SupportedResolution();
            // Without discrete values, fall back to the resolution range
            if (resolutions.isEmpty()) {
                resolutions = convertRangeResolution(apiSupportedResolution.ResolutionRange);
                // The default is chosen from the filtered candidates, and the range's Normal
                // values win when they survived the filter.
                defaultResolution = selectDefaultResolutionFromRange(apiSupportedResolution.ResolutionRange, resolutions);
            } else {
                defaultResolution = selectDefaultFromDiscrete(resolutions);
            }
            supportedResolution.setDefaultResolution(defaultResolution);

            // Sorted with ScanResolution.compare so the stored list has a fixed order regardless
            // of the order the device used; the default was already chosen by membership and
            // minimum, which do not depend on order.
            Collections.sort(resolutions, ScanResolution::compare);
            supportedResolution.setResolutions(resolutions);

            CommonColorModes colorMode = apiSupportedResolution.ColorMode == null ? CommonColorModes.Default : CommonColorModes.parseString(apiSupportedResolution.ColorMode.text);
            supportedResolutions.addSupportedResolution(colorMode, supportedResolution);
        }

        return supportedResolutions;
    }

    private static List<ScanResolution> convertDiscreteResolutions(List<DiscreteResolution> apiDiscreteResolutions) {
        // A null list gives an empty list, which makes convertResolution fall back to the range.
        return ofNullable(apiDiscreteResolutions)
                .map(discreteResolution -> new ScanResolution(discreteResolution.XResolution, discreteResolution.YResolution))
                .collect(toList());
    }

    // Picks the known discrete resolutions that fit inside both axis ranges
    private static List<ScanResolution> convertRangeResolution(ResolutionRange apiResolutionRange) {
        if(apiResolutionRange != null) {
            // Tightest bounds shared by both axes: the smaller of the two maxima and the larger of
            // the two minima. For example, X 75 to 600 and Y 100 to 1200 give minSide 100 and
            // maxSide 600, keeping 150, 300, 400 and 600. Both axis ranges must be present
            // whenever the range is, since their bounds are read directly.
            int maxSide = Math.min(apiResolutionRange.XResolutionRange.Max, apiResolutionRange.YResolutionRange.Max);
            int minSide = Math.max(apiResolutionRange.XResolutionRange.Min, apiResolutionRange.YResolutionRange.Min);
            return Stream.of(supportedDiscreteValuesForDynamicRange).filter(r -> r.getX() <= maxSide && r.getY() <= maxSide && r.getX() >= minSide && r.getY() >= minSide).collect(toList());
        }
        // A null range yields no candidates, and the default chosen for it then comes out null.
        return new ArrayList<>();
    }

    /**
     * Returns null unless the device reports a platen with input caps; otherwise the platen caps
     * are paired with their setting profile and converted.
     */
    private static InputInformation getPlatenInformation(ScannerCapabilities capabilities) {
        if (capabilities.Platen == null || capabilities.Platen.PlatenInputCaps == null) {
            return null;
        }

        InputSourceCaps inputCapabilities = capabilities.Platen.PlatenInputCaps;
        SettingProfile settingProfile = getSettingProfileOrDefault(capabilities.SettingProfiles, inputCapabilities);
        return toInputInformation(inputCapabilities, settingProfile);
    }

    /**
     * Camera counterpart of the platen lookup, with the same null rule and profile selection.
     */
    private static InputInformation getCameraInformation(ScannerCapabilities capabilities) {
        if (capabilities.Camera == null || capabilities.Camera.CameraInputCaps == null) {
            return null;
        }

        InputSourceCaps inputCapabilities = capabilities.Camera.CameraInputCaps;
        SettingProfile settingProfile = getSettingProfileOrDefault(capabilities.SettingProfiles, inputCapabilities);
        return toInputInformation(inputCapabilities, settingProfile);
    }

    private static List<Certification> convertCertifications(List<EsclCertification> apiCertifications) {
        // Certifications lacking a name or a version come back null from convertCertification and
        // are filtered out; a null list gives an empty list.
        return ofNullable(apiCertifications)
                .map(EsclScannerCapabilitiesConverter::convertCertification)
                .filter(certification -> certification != null)
                .collect(toList());
    }

    private static Certification convertCertification(EsclCertification apiCertification) {
        Certification certification = new Certification();
        certification.setName(apiCertification.Name);
        certification.setVersion(apiCertification.Version);

        // Both name and version are required; for example, a certification with a name but no
        // version is dropped.
        return (certification.getName() == null || certification.getVersion() == null) ? null : certification;
    }

    private static ScanResolution selectDefaultResolutionFromRange(ResolutionRange range, List<ScanResolution> scanResolutions) {
        if (range != null) {
            // The range's Normal pair is returned only if it is among the filtered candidates. For
            // example, Normal 300×300 with 300×300 kept returns it, while Normal 250×250 is never
            // a candidate and falls through to the fixed preferences.
            ScanResolution toTest = new ScanResolution(range.XResolutionRange.Normal, range.YResolutionRange.Normal);

            if (scanResolutions.contains(toTest)) return toTest;
        }

        // Reached when the range is null or its Normal pair was filtered out.
        return selectDefaultFromDiscrete(scanResolutions);
    }

    /**
     * With [75×75, 150×150, 600×600] neither 200×200 nor 300×300 is present, so the minimum by
     * ScanResolution.compare is returned; an empty list returns null.
     */
    private static ScanResolution selectDefaultFromDiscrete(List<ScanResolution> scanResolutions) {
        ScanResolution toTest = DEFAULT_PRIMARY_RESOLUTION;

        if (scanResolutions.contains(toTest)) return toTest;
        else {
            toTest = DEFAULT_SECONDARY_RESOLUTION;

            if (scanResolutions.contains(toTest)) return toTest;
        }

        return of(scanResolutions)
                .min(ScanResolution::compare)
                .orElse(null);
    }

    private static List<ContentType> convertContentTypes(Set<EsclContentType> apiContentTypes) {
        // Content type texts that do not map to a ContentType value are dropped.
        return ofNullable(apiContentTypes)
                .map(contentType -> checkedParsedValue(contentType.text, ContentType.class))
                .flatMap(Optional::stream)
                .collect(toList());
    }
}
