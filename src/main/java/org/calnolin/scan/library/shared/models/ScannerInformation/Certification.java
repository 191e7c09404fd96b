/*
 * A mutable pair of name and version, set field by field. Both are null until their setters run.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import org.calnolin.scan.library.shared.models.Version;

/**
 * A certification the scanner reports, such as calnolin-certified-scan 1.4.
 */
public class Certification {
    private String name;
    /**
     * The Version object is stored and returned as given, not copied.
     */
    private Version version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
