/*
 * Holds the horizontal and vertical image position strings for the feeder.
 */
package org.calnolin.scan.library.escl.models;

public class Justification {
    public String XImagePosition;
    public String YImagePosition;
}
