/*
 * Byte constants for IPP attribute value tags, grouped by high nibble: 0x1_ for the unsupported
 * out-of-band marker, 0x2_ for integer-like values, 0x3_ for octet-string-like and collection
 * values, and 0x4_ for character strings and collection member names. Every value is below 0x80,
 * so each fits a signed Java byte without a cast.
 */
package org.calnolin.scan.library.ipp.datatypes;

/**
 * Value tags of IPP attributes.
 */
public class IPPAttributeType {

    /**
     * In the IPP encoding a Collection (0x34) value is closed by EndCollection, and its members
     * are introduced by NewCollectionMember (0x4A).
     */
    static public final byte           EndCollection = 0x37;

    static public final byte              UnsupportedTag = 0x10;

    static public final byte OctetStream       = 0x30;
    static public final byte DateTime          = 0x31;
    static public final byte Resolution        = 0x32;
    static public final byte IntegerRange      = 0x33;
    static public final byte Collection        = 0x34;
    static public final byte TextWithLanguage  = 0x35;
    static public final byte NameWithLanguage   = 0x36;

    static public final byte Integer           = 0x21;
    static public final byte Boolean           = 0x22;
    static public final byte Enum              = 0x23;

    // Character string types
    static public final byte TextWithoutLanguage = 0x41;
    static public final byte NameWithoutLanguage = 0x42;

    static public final byte Keyword             = 0x44;
    static public final byte Uri                 = 0x45;
    static public final byte UriScheme           = 0x46;
    static public final byte Charset             = 0x47;
    static public final byte NaturalLanguage     = 0x48;
    static public final byte MimeMediaType       = 0x49;
    static public final byte NewCollectionMember = 0x4A;

}
