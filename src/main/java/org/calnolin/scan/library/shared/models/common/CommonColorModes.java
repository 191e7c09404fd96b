/*
 * Names a set of color modes and parses a mode name string into one of them.
 */
package org.calnolin.scan.library.shared.models.common;

import timber.log.Timber;

/**
 * Enumeration defining a subset of the major color modes available.
 *
 */
public enum CommonColorModes {
    Default,
    Auto,
    BlackAndWhite1,
    Grayscale4,
    Grayscale8,
    Grayscale16,
    RGB24,
    RGB48,
    RGBa32,
    RGBa64,
    CMYK32;

    public static CommonColorModes parseString(final String name) {
        CommonColorModes commonColorMode = null;

        try {
            // valueOf matches the exact, case-sensitive constant name; an unknown name is logged
            // and null is returned instead of an exception.
            commonColorMode = valueOf(name);
        } catch (final IllegalArgumentException unknownEnumValue) {
            Timber.w("Unknown enum value: %s", name);
        }

        return commonColorMode;
    }
}
