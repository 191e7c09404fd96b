package org.calnolin.scan.library.shared.models.ScannerInformation.values;

/**
 * Scan Supported Edge.
 *
 */
public enum ScanSupportedEdge {

    /**
     * Top Edge.
     */
    TopEdge,

    /**
     * Bottom Edge.
     */
    BottomEdge,

    /**
     * Left Edge.
     */
    LeftEdge,

    /**
     * Right Edge.
     */
    RightEdge
}
