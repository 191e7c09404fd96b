/*
 * Origin coordinates and extent of one scan region, held as four public ints.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPScanRegion {

    public int      x_origin;
    public int      y_origin;
    public int      x_dimension;
    public int      y_dimension;

    // -1 indicates an unset value
    public IPPScanRegion() {
        x_origin = -1;
        y_origin = -1;
        x_dimension = -1;
        y_dimension = -1;
    }
}
