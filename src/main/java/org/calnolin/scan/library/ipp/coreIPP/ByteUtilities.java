/*
 * Converts ints to and from 2- and 4-byte big-endian arrays.
 */
package org.calnolin.scan.library.ipp.coreIPP;

/**
 * Big-endian (network byte order) conversions for the IPP encoder and parser.
 */
public class ByteUtilities
{
    public static byte[] GetShort(int value)
    {
        // Keeps only the low 16 bits: 0x1234 gives {0x12, 0x34}.
        return (new byte[] { (byte) (value >> 8), (byte) value });
    }
    public static byte[] GetInt(int value)
    {
        return (new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }
    public static short GetShort(byte[] bytes)
    {
        // Masking with 0xFF stops sign extension, so {0xFF, 0xFE} reads as -2. Extra array bytes
        // are ignored.
        return ((short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)));
    }
    public static int GetInt(byte[] bytes)
    {
        return (((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF));
    }
};
