package org.calnolin.scan.library.shared.models.ScannerInformation.values;

/**
 * Image Position in X direction.
 *
 */
@SuppressWarnings({ "PMD.ShortVariable", "PMD.AvoidFieldNameMatchingMethodName" })
public enum XImagePosition {

    /**
     * Centered in the X direction.
     */
    Center,

    /**
     * Left edge on the X axis.
     */
    Left,

    /**
     * Right edge on the X axis.
     */
    Right,

    /**
     * Position not supported.
     */
    None
}
