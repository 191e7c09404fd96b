/*
 * Gives each input source an int code and, when the class loads, fills a SparseArray from code to
 * constant for reverse lookup.
 */
package org.calnolin.scan.library.shared.models.common;

import android.util.SparseArray;

public enum InputSource {
    Platen(0),
    Adf(1),
    Camera(2);

    private int value;

    private static SparseArray<InputSource> map = new SparseArray<>();

    static {
        for (InputSource colorMode : InputSource.values()) {
            map.put(colorMode.value, colorMode);
        }
    }

    InputSource(final int value) {
        this.value = value;
    }

    /**
     * Overloads Enum.valueOf(String) to look up by code; an unmapped code such as 5 yields null.
     */
    public static InputSource valueOf(final int value) {
        return map.get(value);
    }

    public int getValue() {
        return value;
    }
}
