/*
 * Width and height of a media size plus optional ranges, with -1 marking an unset value. The
 * two-argument constructor leaves both ranges at -1, while the four-argument one sets all four
 * values.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPMediaSize {
    public int xDimension;
    public int yDimension;
    public int xDimensionRange;
    public int yDimensionRange;

    public IPPMediaSize() {
        xDimension = -1;
        yDimension = -1;
        xDimensionRange = -1;
        yDimensionRange = -1;
    }

    public IPPMediaSize(int xdim, int ydim) {
        this.xDimension = xdim;
        this.yDimension = ydim;
        this.xDimensionRange = -1;
        this.yDimensionRange = -1;
    }

    public IPPMediaSize(int xdim, int ydim, int xdimrange, int ydimrange) {
        this.xDimension = xdim;
        this.yDimension = ydim;
        this.xDimensionRange = xdimrange;
        this.yDimensionRange = ydimrange;
    }

}
