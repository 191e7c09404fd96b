/*
 * Holds the resolutions offered for one color mode and which of them is the default; the default
 * is not checked against the list.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.library.shared.models.ScanResolution;

public class SupportedResolution {
    private List<ScanResolution> resolutions = new ArrayList<>();
    private ScanResolution defaultResolution;

    public List<ScanResolution> getResolutions() {
        return resolutions;
    }

    public void setResolutions(List<ScanResolution> resolutions) {
        // Stores a read-only view rather than a copy, so edits through getResolutions throw, but
        // later changes to the caller's own list still show through; a null argument throws here.
        // Until this is called, getResolutions returns a mutable empty list.
        this.resolutions = Collections.unmodifiableList(resolutions);
    }

    public ScanResolution getDefaultResolution() {
        return defaultResolution;
    }

    public void setDefaultResolution(ScanResolution defaultResolution) {
        this.defaultResolution = defaultResolution;
    }
}
