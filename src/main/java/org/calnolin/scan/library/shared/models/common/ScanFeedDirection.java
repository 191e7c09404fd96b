package org.calnolin.scan.library.shared.models.common;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() values.
 */
public enum ScanFeedDirection {
    /* Feeding the scan media shortest dimension first */
    SHORT_EDGE_FEED,

    /* Feeding the scan media longest dimension first */
    LONG_EDGE_FEED,

}
