/*
 * Capabilities of one input source: size bounds, region limit, physical and optical maxima,
 * offsets, profiles, intents, media types, edge detection, risky margins and feed directions. The
 * numeric fields are boxed Integers, so an absent element stays null instead of becoming zero.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

public class InputSourceCaps {

    public Integer MinWidth;
    public Integer MaxWidth;
    public Integer MinHeight;
    public Integer MaxHeight;

    public Integer MaxScanRegions;

    public Integer MaxPhysicalWidth;
    public Integer MaxPhysicalHeight;

    public Integer MaxOpticalXResolution;
    public Integer MaxOpticalYResolution;

    public Integer MaxXOffset;
    public Integer MaxYOffset;

    /**
     * These per-source profiles exist alongside the top-level SettingProfiles in
     * ScannerCapabilities.
     */
    public List<SettingProfile> SettingProfiles;

    public List<Intent> SupportedIntents;

    public List<SupportedMediaType> SupportedMediaTypes;
    public List<SupportedEdge> EdgeAutoDetection;

    public Integer RiskyRightMargin;
    public Integer RiskyLeftMargin;
    public Integer RiskyTopMargin;
    public Integer RiskyBottomMargin;

    public List<FeedDirection> FeedDirections;
}
