package org.calnolin.scan.library.shared.models.ScannerInformation.values;

/**
 * Image Position in Y direction.
 *
 */
@SuppressWarnings({ "PMD.ShortVariable", "PMD.AvoidFieldNameMatchingMethodName" })
public enum YImagePosition {

    /**
     * Bottom edge of the Y axis.
     */
    Bottom,

    /**
     * Centered in the y direction.
     */
    Center,

    /**
     * Top edge of the Y axis.
     */
    Top,

    /**
     * Position not supported.
     */
    None
}
