/*
 * Decodes an IPP response stream into an IPPResponse: the fixed header, then attribute groups
 * until the end-of-attributes tag. ParseResponse reads each group tag and hands the stream to
 * ReadAttributes, which builds IPPResponseAttribute trees, recursing for collections and folding
 * repeated values into 1SetOf nodes. ReadAttributes returns the tag byte that stopped it, so the
 * caller can dispatch the next group. GetAttributeName and GetAttributeValue decode single fields
 * through GetData, which waits until the requested byte count arrives. Failures are reported
 * through ParseError instead of being thrown.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPAttributeDelimiter;
import org.calnolin.scan.library.ipp.datatypes.IPPAttributeType;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.calnolin.scan.library.ipp.datatypes.IPPResponseAttribute;

public class IPPResponseParser
{
    private static final String TAG = "IPPResponseParser";
    private IPPResponseProcessor mResponseProcessor = null;
	public IPPResponseParser()
    {
        mResponseProcessor = new IPPResponseProcessor();
    }
    /**
     * The attribute lists, status code and request id are assigned only after the whole stream has
     * been read and logged; a null stream or any failure sets ParseError instead.
     */
    public void ParseResponse(IPPResponse ippResponse, InputStream is)
    {
        try
        {
            if (is == null)
            {
                ippResponse.ParseError = true;
                return;
            }
            ippResponse.ParseError = false;
            ArrayList<IPPResponseAttribute> operationAttrs = new ArrayList<>();
            ArrayList<IPPResponseAttribute> additionalAttrs = new ArrayList<>();
            ArrayList<IPPResponseAttribute> unsupportedAttrs = new ArrayList<>();

            byte[] version;
            byte[] statusCode;
            byte[] requestId;
            byte[] control_byte;
            Log.i(TAG, "Parsing IPPScan Response:");

            // Header layout: two version bytes, a two-byte status code and a four-byte request id,
            // in that order, before the first group tag.
            version = GetData(is, 2);
            statusCode = GetData(is, 2);
            requestId = GetData(is, 4);

            // The first group tag; after this, each ReadAttributes call returns the byte that
            // ended its group, which is the next group tag or the end tag.
            control_byte = GetData(is, 1);

            while (control_byte[0] != IPPAttributeDelimiter.EndOfAttributesTag)    // end-of-attributes tag
            {
                if (control_byte[0] == IPPAttributeDelimiter.OperationAttributesTag)    // operation attributes tag
                {
                    control_byte = ReadAttributes(is, operationAttrs);
                } else if (control_byte[0] == IPPAttributeDelimiter.JobAttributesTag)    // job attributes tag
                {
                    control_byte = ReadAttributes(is, additionalAttrs);
                } else if (control_byte[0] == IPPAttributeDelimiter.PrinterAttributesTag)  // printer attributes same as Job Attributes
                {
                    control_byte = ReadAttributes(is, additionalAttrs);
                } else if (control_byte[0] == IPPAttributeDelimiter.UnsupportedAttributesTag)    // unsupported attributes tag
                {
                    control_byte = ReadAttributes(is, unsupportedAttrs);
                } else
                {
                    // unknown group tag or truncated response
                    break;
                }
            }

            DebugOutput(version, statusCode, requestId, operationAttrs, additionalAttrs, unsupportedAttrs);
            ippResponse.OperationAttributes = operationAttrs;
            ippResponse.AdditionalAttributes = additionalAttrs;
            ippResponse.UnsupportedAttributes = unsupportedAttrs;
            ippResponse.statusCode = convertByteArrayToInt(statusCode);
            ippResponse.RequestId = convertByteArrayToInt(requestId);
        } 
        catch (Exception | StackOverflowError e)
        {
            // StackOverflowError is caught too because ReadAttributes recurses once per nested
            // collection. When GetData reaches end of stream it returns null, and the dereference
            // that follows throws into this handler, which marks the response as unparsed.
            e.printStackTrace();
            ippResponse.ParseError = true;
        }
    }
    /**
     * Linear search returning the first attribute with the given key, or null; ReadAttributes uses
     * it to detect a repeated name within one list.
     */
    private IPPResponseAttribute FindItem(String attributeName, List<IPPResponseAttribute> attributes)
    {
        for (IPPResponseAttribute item : attributes)
        {
            if (item.key.equals(attributeName))
                return (item);
        }
        return (null);
    }
    /**
     * Reads attributes into the list until it reads a tag below 0x10 (a group delimiter) or the
     * end-collection tag, and returns that byte. A zero-length name marks another value of the
     * previous attribute: GetAttributeName returns null, strItemName keeps the last name, and
     * FindItem finds the earlier entry. For example, "sides" with values a, b, c first yields a
     * plain entry a. Then a 1SetOf node [a, b] replaces it at the list's end, and finally [a, b,
     * c]. Exceptions are swallowed and the last byte read is returned.
     */
    private byte[] ReadAttributes(InputStream is, List<IPPResponseAttribute> attributes)
    {
        byte[] control_byte = null;
        try
        {
            control_byte = GetData(is, 1);
            String strItemName = null;
            // value tags start at 0x10; 0x37 ends a collection
            while (((control_byte[0] >= 16) && (control_byte[0] != IPPAttributeType.EndCollection)))
            {
                // member attribute name: skip the empty name length
                if (control_byte[0] == IPPAttributeType.NewCollectionMember)
                {
                    // For a collection member the tag is followed by an empty name; these two
                    // bytes are its length. GetAttributeName then reads the member's name, which
                    // is carried as this entry's value.
                    GetData(is, 2);
                }
                String strItemP = GetAttributeName(is);
                if (strItemP != null)
                    strItemName = strItemP;

                // a member attribute name is followed by the real value tag
                if (control_byte[0] == IPPAttributeType.NewCollectionMember)
                {
                    // After the member name comes the tag of the member's real value plus its own
                    // empty name length, so the tag is replaced and those two bytes skipped before
                    // the value is decoded.
                    control_byte = GetData(is, 1);
                    GetData(is, 2);
                }

                if (control_byte[0] == IPPAttributeType.Collection)    // begin collection
                {
                    // Skips the begin-collection value length; the members follow and are read by
                    // the recursive call, which stops on the end-collection tag.
                    GetData(is, 2);

                    // Repeated collections with one name are grouped like repeated values. The
                    // first stays a plain collection node. The second turns it into a node flagged
                    // both collection and 1SetOf, whose subItems hold one collection node per
                    // occurrence.
                    IPPResponseAttribute temp = FindItem(strItemName, attributes);
                    if (temp == null)
                    {
                        ArrayList<IPPResponseAttribute> collectionItems = new ArrayList<>();
                        ReadAttributes(is, collectionItems);
                        temp = new IPPResponseAttribute();
                        temp.isCollection = true;
                        temp.key = strItemName;
                        temp.subItems = collectionItems;
                        attributes.add(temp);
                    } else
                    {
                        if (temp.is1SetOf)
                        {
                            ArrayList<IPPResponseAttribute> collectionItems = new ArrayList<>();
                            ReadAttributes(is, collectionItems);
                            IPPResponseAttribute temp2 = new IPPResponseAttribute();
                            temp2.isCollection = true;
                            temp2.key = strItemName;
                            temp2.subItems = collectionItems;
                            temp.subItems.add(temp2);
                        } 
                        else
                        {
                            // changing this attribute to a 1SetOf.  Need to get the existing one and replace with this structure.
                            IPPResponseAttribute temp3 = new IPPResponseAttribute();
                            temp3.is1SetOf = true;
                            temp3.isCollection = true;
                            temp3.key = strItemName;
                            temp3.subItems = new ArrayList<>();
                            temp3.subItems.add(temp);
                            attributes.remove(temp);

                            ArrayList<IPPResponseAttribute> collectionItems = new ArrayList<>();
                            // Read the rest of these items into collectionItems.
                            ReadAttributes(is, collectionItems);

                            // create and assign the new collection to itemlist and then it's value
                            temp = new IPPResponseAttribute();
                            temp.isCollection = true;
                            temp.key = strItemName;
                            temp.subItems = collectionItems;
                            temp3.subItems.add(temp);

                            // now add to the individual item
                            attributes.add(temp3);
                        }
                    }
                    GetData(is, 2); // throw away name length of end collection
                    GetData(is, 2); // throw away value length of end collection
                } 
                else
                {
                    // GetAttributeValue consumes the value length and bytes; range values are
                    // flagged so callers can split the "low,high" text.
                    String value = GetAttributeValue(is, control_byte);

                    IPPResponseAttribute temp = FindItem(strItemName, attributes);
                    if (temp == null)
                    {
                        temp = new IPPResponseAttribute();
                        temp.key = strItemName;
                        temp.value = value;
                        if (control_byte[0] == IPPAttributeType.IntegerRange)    // rangeOfInteger
                        {
                            temp.isRangeOfInt = true;
                        }
                        attributes.add(temp);
                    } else
                    {
                        if (temp.is1SetOf)
                        {
                            IPPResponseAttribute temp2 = new IPPResponseAttribute();
                            temp2.key = strItemName;
                            temp2.value = value;
                            if (control_byte[0] == IPPAttributeType.IntegerRange)
                            {
                                temp2.isRangeOfInt = true;
                            }
                            temp.subItems.add(temp2);
                        } else
                        {
                            // changing this attribute to a 1SetOf.  Need to get the existing one and replace with this value.
                            IPPResponseAttribute temp3 = new IPPResponseAttribute();
                            temp3.is1SetOf = true;
                            temp3.key = strItemName;
                            temp3.subItems = new ArrayList<>();
                            temp3.subItems.add(temp);
                            attributes.remove(temp);

                            // create new item and add to subItems
                            IPPResponseAttribute temp2 = new IPPResponseAttribute();
                            temp2.key = strItemName;
                            temp2.value = value;
                            if (control_byte[0] == IPPAttributeType.IntegerRange)
                            {
                                temp2.isRangeOfInt = true;
                            }
                            temp3.subItems.add(temp2);

                            attributes.add(temp3);
                        }
                    }

                }

                // Reads the next tag; a value tag continues this loop, anything else ends it and
                // is returned.
                control_byte = GetData(is, 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (control_byte);
    }
    /**
     * Reads exactly requestLength bytes, looping over short reads and sleeping 50 ms between them;
     * a 4-byte request met by reads of 1 and 3 bytes takes two passes. It returns null once the
     * stream reports its end, and if an exception interrupts it, the partly filled array is
     * returned.
     */
    private byte[] GetData(InputStream stream, int requestLength)
    {
        byte[] result = new byte[requestLength];
        int pos = 0;
        int length = requestLength;
        try
        {
            do
            {
                int count = stream.read(result, pos, length);
                if (count < 0)
                {
                    return (null);
                }
                pos += count;
                if (pos > -1)
                {
                    if (pos < requestLength)
                    {
                        Thread.sleep(50);
                        length = requestLength - pos;
                    }
                } else
                {
                    break;
                }
            } while (pos < requestLength);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return (result);
    }
    /**
     * Reads a two-byte name length and then that many bytes; a zero length returns null, which
     * ReadAttributes takes to mean the same attribute as before.
     */
    private String GetAttributeName(InputStream stream)
    {
        try
        {
            byte[] lengthAsBytes = GetData(stream, 2);
            short length = ByteUtilities.GetShort(lengthAsBytes);
            if (length > 0)
            {
                byte[] temp = GetData(stream, length);
                return (new String(temp));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return (null);
    }
    /**
     * Reads a two-byte value length and decodes the bytes by the tag in control_byte; a zero
     * length returns null. Integers and enums become decimal text, ranges become "low,high" (1 to
     * 99 gives "1,99"), and resolutions become "XxY" from the first eight bytes (300 by 600 gives
     * "300x600"). Text and names with language become "[lang]text". Every other tag yields the raw
     * bytes as a String in the platform default charset.
     */
    private String GetAttributeValue(InputStream stream, byte[] control_byte)
    {
        try
        {
            byte[] bytes_return;
            byte[] lengthAsBytes = GetData(stream, 2);
            short length = ByteUtilities.GetShort(lengthAsBytes);
            if (length > 0)
            {
                bytes_return = GetData(stream, length);

                if (control_byte[0] == IPPAttributeType.IntegerRange)    // rangeOfInteger
                {
                    return (ParseTwoInts(bytes_return, ","));
                } else if (control_byte[0] == IPPAttributeType.Integer)
                {
                    return (String.valueOf(ByteUtilities.GetInt(bytes_return)));
                } else if (control_byte[0] == IPPAttributeType.Boolean)
                {
                    return (ParseBoolean(bytes_return));
                } else if (control_byte[0] == IPPAttributeType.Enum)
                {
                    return (String.valueOf(ByteUtilities.GetInt(bytes_return)));
                } else if (control_byte[0] == IPPAttributeType.Resolution)
                {
                    return (ParseTwoInts(bytes_return, "x"));
                } else if (control_byte[0] == IPPAttributeType.TextWithLanguage)
                {
                    return (ParseStringWithLanguage(bytes_return));
                } else if (control_byte[0] == IPPAttributeType.NameWithLanguage)
                {
                    return (ParseStringWithLanguage(bytes_return));
                } else if (control_byte[0] == IPPAttributeType.DateTime)
                {
                    // Builds "Y-M-D,h:m:s.d,Sh:m": the year from the first two bytes, then one
                    // byte each for month, day, hour, minute, second and deci-second, the offset
                    // direction as a character, and the offset hours and minutes.
                    short year = ByteUtilities.GetShort(bytes_return);
                    String dateTime = String.valueOf(year)
                            + "-" + String.valueOf(bytes_return[2]) + "-" + String.valueOf(bytes_return[3])
                            + "," + String.valueOf(bytes_return[4]) + ":" + String.valueOf(bytes_return[5])
                            + ":" + String.valueOf(bytes_return[6]) + "." + String.valueOf(bytes_return[7])
                            + "," + String.valueOf((char) bytes_return[8]) 
                            + String.valueOf(bytes_return[9]) + ":" + String.valueOf(bytes_return[10]);

                    return (dateTime);
                } else if (control_byte[0] == IPPAttributeType.UriScheme)
                {
                    return (new String(bytes_return)); // return URI scheme as string
                } else
                {
                    return (new String(bytes_return));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return (null);
    }
    /**
     * Only a first byte of exactly 0x01 counts as true; 0x00 or any other value yields "false".
     */
    private String ParseBoolean(byte[] att_value)
    {
        if (att_value[0] == 0x01)
            return ("true");
        else
            return ("false");
    }
    /**
     * Reads two four-byte integers from offsets 0 and 4 and joins them with the separator; any
     * bytes after the eighth are not read.
     */
    private String ParseTwoInts(byte[] att_value, String separatorString)
    {
        byte[] temp = new byte[4];

        System.arraycopy(att_value, 0, temp, 0, 4);
        int result1 = ByteUtilities.GetInt(temp);

        System.arraycopy(att_value, 4, temp, 0, 4);
        int result2 = ByteUtilities.GetInt(temp);

        return (String.valueOf(result1) + separatorString + String.valueOf(result2));
    }
    /**
     * Layout: two-byte language length, language, two-byte text length, text. For "en" and "Hi"
     * the text length sits at offset 4 and the text at offset 6, giving "[en]Hi".
     */
    private String ParseStringWithLanguage(byte[] att_value)
    {
        byte[] temp = new byte[2];

        System.arraycopy(att_value, 0, temp, 0, 2);
        short length = ByteUtilities.GetShort(temp);
        byte[] str = new byte[length];
        System.arraycopy(att_value, 2, str, 0, length);

        // get language
        String result0 = "[" + new String(str) + "]";

        // get length of string (+2 to account for 1st short length)
        System.arraycopy(att_value, length + 2, temp, 0, 2);
        short length2 = ByteUtilities.GetShort(temp);
        str = new byte[length2];

        // get string (+4 to account for 1st short length and following short length)
        System.arraycopy(att_value, length + 4, str, 0, length2);
        String result1 = new String(str);

        return (result0 + result1);
    }
    /**
     * Combines the bytes big-endian; masking with 0xFF keeps each byte unsigned, so {0x01, 0x00}
     * gives 256 and {0x00, 0xFF} gives 255 rather than -1.
     */
    private int convertByteArrayToInt(byte[] b)
    {
        int value = 0;
        for (int i = 0; i < b.length; i++)
        {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return (value);
    }
    private String GetSpacingString(int cnt)
    {
        String res = "";
        for (int i = 0; i < cnt; i++)
            res = res + "   ";
        return (res);
    }
    /**
     * Logs the attribute tree depth-first, indenting three spaces per level. A node flagged as
     * both collection and 1SetOf is labelled [Collection] because that check comes first.
     */
    private void WriteAttributes(List<IPPResponseAttribute> attributes, int level)
    {
        for (IPPResponseAttribute item : attributes)
        {
            if (item.isCollection)
            {
                Log.i(TAG, GetSpacingString(level) + "[Collection]" + item.key);
                WriteAttributes(item.subItems, level + 1);
            } else if (item.is1SetOf)
            {
                Log.i(TAG, GetSpacingString(level) + "[1SetOf]" + item.key);
                WriteAttributes(item.subItems, level + 1);
            } 
            else
            {
                Log.i(TAG, GetSpacingString(level) + item.key + " = " + item.value);
            }
        }
    }
    /**
     * Logs the header fields and the three attribute groups; version bytes 2 and 0 print as "2.0".
     */
    private void DebugOutput(byte[] version, byte[] statusCode, byte[] requestId, List<IPPResponseAttribute> operationAttributes, List<IPPResponseAttribute> additionalAttributes, List<IPPResponseAttribute> unsupportedAttributes)
    {
        Log.i(TAG, "   Version = " + version[0] + "." + version[1]);
        Log.i(TAG, "   StatusCode = " + convertByteArrayToInt(statusCode));
        Log.i(TAG, "   RequestId = " + convertByteArrayToInt(requestId));
        Log.i(TAG, "Operation Attributes:");
        WriteAttributes(operationAttributes, 1);
        Log.i(TAG, "Job or Device Attributes:");
        WriteAttributes(additionalAttributes, 1);
        Log.i(TAG, "Unsupported Attributes:");
        WriteAttributes(unsupportedAttributes, 1);
    }
}
