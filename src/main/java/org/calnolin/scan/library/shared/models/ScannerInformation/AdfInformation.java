/*
 * Holds what an automatic document feeder offers: separate input capabilities for one-sided and
 * two-sided feeding, where pages are aligned, and a list of extra feeder features. Every field
 * starts null and is filled only through plain setters, and nothing here checks or combines the
 * values.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.List;

public class AdfInformation {
    private InputInformation simplex;
    private InputInformation duplex;
    private AdfJustification justification;
    private List<AdfOption> adfOptions;

    public InputInformation getSimplex() {
        return simplex;
    }

    public void setSimplex(InputInformation simplex) {
        this.simplex = simplex;
    }

    public InputInformation getDuplex() {
        return duplex;
    }

    public void setDuplex(InputInformation duplex) {
        this.duplex = duplex;
    }

    public AdfJustification getJustification() {
        return justification;
    }

    public void setJustification(AdfJustification justification) {
        this.justification = justification;
    }

    public List<AdfOption> getAdfOptions() {
        return adfOptions;
    }

    public void setAdfOptions(List<AdfOption> adfOptions) {
        this.adfOptions = adfOptions;
    }

    /**
     * Feeder features listed in adfOptions; the list is stored exactly as given, so null, empty or
     * repeated entries pass through unchanged.
     */
    public enum AdfOption {
        DetectPaperLoaded,
        SelectSinglePage
    }
}
