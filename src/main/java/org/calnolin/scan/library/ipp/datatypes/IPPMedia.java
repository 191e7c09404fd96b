package org.calnolin.scan.library.ipp.datatypes;

public class IPPMedia {

    /**
     * Every string field and mediaSize stay null until assigned. Only the four margins start with
     * a default.
     */
    public String   mediaType;

    public String   mediaColor;

    // mediaSource is the name of the media feed
    public String   mediaSource;

    public String   mediaPrePrinted;

    public String   mediaRecycled;

    public String   mediaFrontCoating;

    public String    mediaBackCoating;

    // x-dimension, y-dimension
    public IPPMediaSize mediaSize;

    // -1 means the margin is not set
    public int           bottomMargin = -1;
    public int           topMargin    = -1;
    public int           leftMargin   = -1;
    public int           rightMargin  = -1;

}
