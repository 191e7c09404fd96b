/*
 * Mutable record of one media entry: name, color, source, type, dimensions, optional custom size
 * names and ranges, and four margins. Unset numbers hold -1 and unset strings hold null. Instances
 * are created either empty or with one margin for every edge, and are duplicated with GetCopy.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPMediaItem {

    public String              mediaName;

    public String              mediaColor;

    public String              mediaSource;

    public String              mediaType;

    public int           xDimension;
    public int           yDimension;
    public String        customMinName;
    public String        customMaxName;
    public int           xDimensionRange = -1;
    public int           yDimensionRange = -1;
    public int           bottomMargin = -1;
    public int           topMargin    = -1;
    public int           leftMargin   = -1;
    public int           rightMargin  = -1;

    /**
     * Repeats the -1 field initialisers and also sets both dimensions to -1, so in an empty item
     * every int is unset.
     */
    public IPPMediaItem() {
        mediaName = null;
        mediaColor = null;
        mediaSource = null;
        mediaType = null;
        xDimension = -1;
        yDimension = -1;
        customMinName = null;
        customMaxName = null;
        xDimensionRange = -1;
        yDimensionRange = -1;
        bottomMargin = -1;
        topMargin    = -1;
        leftMargin   = -1;
        rightMargin  = -1;
    }

    // The single margin value is applied to all four edges
    public IPPMediaItem(String mediaName,
                 String mediaSource,
                 String mediaType,
                 String mediaColor,
                 int xDimension,
                 int yDimension,
                 int margin) {
        // The parameters come in the order name, source, type, color, which differs from the field
        // order. The custom names stay null and both ranges keep -1 from their initialisers. E.g.
        // a margin of 300 sets all four margins to 300.
        this.mediaName = mediaName;
        this.mediaColor = mediaColor;
        this.mediaSource = mediaSource;
        this.mediaType = mediaType;
        this.xDimension = xDimension;
        this.yDimension = yDimension;
        this.topMargin = margin;
        this.bottomMargin = margin;
        this.rightMargin = margin;
        this.leftMargin = margin;
    }

    /**
     * Copies all fourteen fields one by one. The Strings are shared but immutable and the rest are
     * primitives, so changing a field of the copy never alters the original.
     */
    public IPPMediaItem GetCopy() {
        IPPMediaItem copy = new IPPMediaItem();
        copy.mediaName = mediaName;
        copy.mediaColor = mediaColor;
        copy.mediaSource = mediaSource;
        copy.mediaType = mediaType;
        copy.xDimension = xDimension;
        copy.yDimension = yDimension;
        copy.customMinName = customMinName;
        copy.customMaxName = customMaxName;
        copy.xDimensionRange = xDimensionRange;
        copy.yDimensionRange = yDimensionRange;
        copy.topMargin    = topMargin;
        copy.bottomMargin = bottomMargin;
        copy.rightMargin  = rightMargin;
        copy.leftMargin   = leftMargin;
        return copy;
    }


}
