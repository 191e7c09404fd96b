package org.calnolin.scan.library.shared.models.common;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() values.
 */
@SuppressWarnings("PMD.ShortVariable")
public enum ScanSides {
    /* Scans from first side */
    ONE_SIDE,
    /* Scans from both sides. Requires duplex scan unit */
    TWO_SIDES,
    /* Scanning from both side counts as single and sorting the file manually */
    MANUAL_TWO_SIDES
}
