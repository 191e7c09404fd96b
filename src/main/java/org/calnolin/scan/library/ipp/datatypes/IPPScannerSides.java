/*
 * Keywords for scan sides. isDuplex treats every non-null value except "one-sided" as duplex, so
 * an unknown keyword also counts, while null does not.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPScannerSides {

    public static  final String ONE_SIDED = "one-sided";
    public static  final String TWO_SIDED_LONG_EDGE = "two-sided-long-edge";
    public static  final String TWO_SIDED_SHORT_EDGE = "two-sided-short-edge";

    public static boolean isDuplex(String ippSides) {
       return ippSides != null && !ippSides.equals(ONE_SIDED);
    }

}
