/*
 * Input source keywords that IPPScannerInformation.isInputSupported matches exactly against
 * DeviceInputSourceSupported.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPScanInputSource {

    // Input source keywords
    public static final String ADF          = "adf";
    public static final String PLATEN       = "platen";
    public static final String FILM_READER  = "film-reader";

}
