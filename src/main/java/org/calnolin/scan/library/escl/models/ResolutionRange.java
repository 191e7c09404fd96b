/*
 * Pairs separate horizontal and vertical resolution ranges, each with min, max, normal and step.
 */
package org.calnolin.scan.library.escl.models;

public class ResolutionRange {

    public RangeAndStepOfInt XResolutionRange;

    public RangeAndStepOfInt YResolutionRange;

}
