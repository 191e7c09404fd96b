/*
 * Horizontal and vertical resolution pair; the no-argument constructor sets both to -1 to mark
 * them unset.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPResolution {

    public int                  xRes;
    public int                  yRes;

    public IPPResolution() {
        xRes = -1;
        yRes = -1;
    }

    public IPPResolution(int xRes, int yRes) {
        this.yRes = yRes;
        this.xRes = xRes;
    }

}
