/*
 * Settings for one scan: color mode, source, media, resolution, sides, accepted output formats,
 * user and job name; all of them start null.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.util.List;

public class IPPScanSettings {

    public String inputColorMode;
    public String inputSource;
    public String inputMedia;
    public IPPResolution inputResolution;
    public String inputSides;
    public List<String> outputDocumentFormatAccepted;
    public String requestingUserName;
    public String jobName;
}
