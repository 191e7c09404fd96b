package org.calnolin.scan.library.ipp.datatypes;

/**
 * Delimiter tags that separate the attribute groups of an IPP message.
 */
public class IPPAttributeDelimiter {

    // Identifiers
    static public final byte           OperationAttributesTag = 1;
    static public final byte           JobAttributesTag       = 2;
    /**
     * EndOfAttributesTag ends the last attribute group; no group tag follows it.
     */
    static public final byte           EndOfAttributesTag     = 3;
    static public final byte           PrinterAttributesTag   = 4;
    static public final byte           UnsupportedAttributesTag = 5;

}
