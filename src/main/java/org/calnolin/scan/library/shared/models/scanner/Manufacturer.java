/*
 * Matches a free-text maker string against the known manufacturers by case-insensitive substring.
 * Only the first constant can be returned; null input or no match gives null.
 */
package org.calnolin.scan.library.shared.models.scanner;

public enum Manufacturer {
    Epson,
    UnknownWiFiDirect;

    public static Manufacturer recognize(String value) {
        if (value == null) {
            return null;
        }
        value = value.toLowerCase();
        if (value.contains(Epson.name().toLowerCase())) {
            return Epson;
        }
        return null;
    }
}
