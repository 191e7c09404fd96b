/*
 * Maps each color mode to its resolution set, falling back to the entry stored under Default when
 * a mode has none.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.HashMap;
import java.util.Map;

import org.calnolin.scan.library.shared.models.common.CommonColorModes;

public class SupportedResolutions {

    private final Map<CommonColorModes, SupportedResolution> colorModeResolutions = new HashMap<>();

    public SupportedResolutions() {
    }

    /**
     * Tries the exact mode first; if it is absent or mapped to null, returns the Default entry,
     * and returns null when that is missing too.
     */
    public SupportedResolution getResolutionByColorMode(CommonColorModes colorMode) {
        SupportedResolution set = colorModeResolutions.get(colorMode);
        return set == null ? colorModeResolutions.get(CommonColorModes.Default) : set;
    }

    /**
     * A second call for the same mode replaces the earlier set.
     */
    public void addSupportedResolution(CommonColorModes colorMode, SupportedResolution set) {
        colorModeResolutions.put(colorMode, set);
    }
}
