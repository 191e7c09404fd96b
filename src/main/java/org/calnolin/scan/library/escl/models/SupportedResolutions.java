/*
 * Resolutions for one color mode, with fields for both a range pair and a discrete list.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

public class SupportedResolutions {

    public ColorMode ColorMode;
    public ResolutionRange ResolutionRange;
    public List<DiscreteResolution> DiscreteResolutions;

}
