/*
 * Integer codes 1 to 3 for the JPG, PDF and PNG output formats.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPScanOutputFormat {

    public static final int JPG             = 1;
    public static final int PDF             = 2;
    public static final int PNG             = 3;

}
