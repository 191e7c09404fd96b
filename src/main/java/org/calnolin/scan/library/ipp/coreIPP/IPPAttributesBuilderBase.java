/*
 * Encodes IPP attributes into an output stream. Each attribute is written as a one-byte tag, a
 * two-byte name length, the UTF-8 name, a two-byte value length and the value. Set-valued
 * attributes repeat the tag with an empty name for each further value. Collections are a begin
 * tag, members given as a member-name entry followed by a value entry, and an end tag. Subclasses
 * override the WriteOperationAttributes and WriteJobTemplateAttributes hooks and build their
 * requests from the public typed writers. Encoding and I/O exceptions are caught and printed, and
 * the method then returns normally, so a failed write can leave a partial attribute in the stream
 * without the caller knowing.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPAttributeType;
import org.calnolin.scan.library.ipp.datatypes.IPPMedia;
import org.calnolin.scan.library.ipp.datatypes.IPPResolution;
import org.calnolin.scan.library.ipp.datatypes.IPPScanSettings;

public class IPPAttributesBuilderBase {

    /**
     * Default hooks write nothing; a subclass overrides the groups its request carries, as the
     * cancel builder does with operation attributes.
     */
    public void WriteJobTemplateAttributes(OutputStream stream){

    }

    public void WriteOperationAttributes(OutputStream stream){

    }

    /**
     * False by default, meaning this builder has no job template group to write.
     */
    public boolean HasJobTemplateAttributes() {
        return false;
    }

    /**
     * Builds log indentation of three spaces per level, so level 3 gives nine spaces; a level of
     * zero or below gives an empty string.
     */
    protected String GetSpacingString(int nLevel){
        String result = "";
        for(int i =0; i < nLevel; i++){
            result += "   ";
        }
        return result;
    }

    /**
     * The typed Write and Write1SetOf methods that follow only choose the attribute tag and
     * delegate to a shared string, string-with-language or integer writer.
     */
    public void WriteURIAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.Uri);
    }

    public void Write1SetOfURIAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.Uri);
    }

    public void WriteCharsetAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.Charset);
    }

    public void Write1SetOfCharsetAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.Charset);
    }

    public void WriteNaturalLanguageAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.NaturalLanguage);
    }

    public void Write1SetOfNaturalLanguageAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.NaturalLanguage);
    }

    /**
     * The text is passed before the language, but the shared writer puts the language first in the
     * encoded value.
     */
    public void WriteTextWithLanguageAttribute(String strAttrName, String strAttrValue, String nattrLanguage, OutputStream stream){
        WriteStringWithLanguageAttribute(strAttrName, strAttrValue, nattrLanguage, stream, IPPAttributeType.TextWithLanguage);
    }

    public void WriteTextWithoutLanguageAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.TextWithoutLanguage);
    }

    public void Write1SetOfTextWithougLanguageAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.TextWithoutLanguage);
    }

    public void WriteNameWithLanguageAttribute(String strAttrName, String strAttrValue, String nattrLanguage, OutputStream stream){
        WriteStringWithLanguageAttribute(strAttrName, strAttrValue, nattrLanguage, stream, IPPAttributeType.NameWithLanguage);
    }

    public void WriteNameWithoutLanguageAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.NameWithoutLanguage);
    }

    public void Write1SetOfNameWithoutLanguageAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.NameWithoutLanguage);
    }

    public void WriteEnumAttribute(String strAttrName, int nAttrValue, OutputStream stream){
        WriteIntAttribute(strAttrName, nAttrValue, stream, IPPAttributeType.Enum);
    }

    public void Write1SetOfEnumAttribute(String strAttrName, List<Integer> anAttrValueList, OutputStream stream){
        Write1SetofIntAttribute(strAttrName, anAttrValueList, stream, IPPAttributeType.Enum);
    }


    public void WriteMediaTypeAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.MimeMediaType);
    }

    public void Write1SetOfMediaTypeAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.MimeMediaType);
    }

    public void WriteKeywordAttribute(String strAttrName, String strAttrValue, OutputStream stream){
        WriteStringAttribute(strAttrName, strAttrValue, stream, IPPAttributeType.Keyword);
    }

    public void Write1SetOfKeywordAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream){
        Write1SetOfStringAttribute(strAttrName, strAttrValueList, stream, IPPAttributeType.Keyword);
    }

    /**
     * The value is a single byte, 1 for true and 0 for false, after a value length of 1, so an
     * attribute with a five-byte name takes 1+2+5+2+1 = 11 bytes.
     */
    public void WriteBooleanAttribute(String strAttrName, boolean bAttrValue, OutputStream stream){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(IPPAttributeType.Boolean);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(1));
            stream.write(bAttrValue? 1: 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void WriteIntegerAttribute(String strAttrName, int nAttrValue, OutputStream stream){
        WriteIntAttribute(strAttrName, nAttrValue, stream, IPPAttributeType.Integer);
    }

    public void Write1SetOfIntegerAttribute(String strAttrName, List<Integer> anAttrValueList, OutputStream stream){
        Write1SetofIntAttribute(strAttrName, anAttrValueList, stream, IPPAttributeType.Integer);
    }

    /**
     * An empty name is written as length 0, which marks the range as a further value of the
     * previous attribute. The value length 8 covers two four-byte integers, the minimum then the
     * maximum, so 1..100 writes 1 and then 100.
     */
    public void WriteRangeOfIntegerAttribute(String strAttrName, int nRangeMin, int nRangeMax, OutputStream stream){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(IPPAttributeType.IntegerRange);
            if((strAttrName != null) && (strAttrName.length() > 0)) {
                stream.write(ByteUtilities.GetShort(nameBytes.length));
                stream.write(nameBytes);
            }
            else{
                stream.write(ByteUtilities.GetShort(0));
            }
            stream.write(ByteUtilities.GetShort(8));
            stream.write(ByteUtilities.GetInt(nRangeMin));
            stream.write(ByteUtilities.GetInt(nRangeMax));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Value length 9 covers the four-byte x resolution, the four-byte y resolution and a final
     * units byte fixed at 3.
     */
    public void WriteResolutionAttribute(String strAttrName, IPPResolution IppResValue, OutputStream stream){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(IPPAttributeType.Resolution);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(9));
            stream.write(ByteUtilities.GetInt(IppResValue.xRes));
            stream.write(ByteUtilities.GetInt(IppResValue.yRes));
            stream.write(3);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a begin-collection tag with a zero value length, then the media members, then an
     * end-collection tag whose name and value lengths are both zero. If no media field qualifies,
     * the result is an empty collection.
     */
    public void WriteMediaCollection(String strAttrName, IPPMedia ippMedia, OutputStream stream){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(IPPAttributeType.Collection);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(0));
            WriteMediaCollectionData(ippMedia, stream);
            stream.write(IPPAttributeType.EndCollection);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same collection framing as WriteMediaCollection, with the members taken from the scan
     * settings.
     */
    public void WriteInputAttributesCollection(String strAttrName, IPPScanSettings ippScanSettings, OutputStream stream){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(IPPAttributeType.Collection);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(0));
            WriteInputAttributesColData(ippScanSettings, stream);
            stream.write(IPPAttributeType.EndCollection);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both lengths count UTF-8 bytes, not characters, so a one-character value such as é is
     * written with length 2.
     */
    private void WriteStringAttribute(String strAttrName, String strAttrValue, OutputStream stream, byte nAttrTag){
        try {
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            byte[] valBytes = strAttrValue.getBytes("UTF-8");
            stream.write(nAttrTag);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(valBytes.length));
            stream.write(valBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: language en and text Hi give a value length of 2 + 4 + 2 = 8, where the 4 counts
     * the two inner two-byte length fields.
     */
    private void WriteStringWithLanguageAttribute(String strAttrName, String strAttrValue, String NattrLanguage, OutputStream stream, byte nAttrTag){
        try {
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            byte[] valBytes = strAttrValue.getBytes("UTF-8");
            byte[] nLangBytes = NattrLanguage.getBytes("UTF-8");
            stream.write(nAttrTag);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            // value is: language length, language, text length, text
            stream.write(ByteUtilities.GetShort(nLangBytes.length + 4 + valBytes.length));
            stream.write(ByteUtilities.GetShort(nLangBytes.length));
            stream.write(nLangBytes);
            stream.write(ByteUtilities.GetShort(valBytes.length));
            stream.write(valBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void Write1SetOfStringAttribute(String strAttrName, List<String> strAttrValueList, OutputStream stream, byte nAttrTag){
        try {
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(nAttrTag);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            // Each later value repeats the tag with a zero-length name, which marks it as another
            // value of the same attribute. An empty list writes the tag and the name, then a zero
            // value length.
            if(strAttrValueList.isEmpty())
                stream.write(ByteUtilities.GetShort(0));
            // Example: pdf then jpeg writes tag, name, length 3, pdf, and then tag, a zero name
            // length, length 4, jpeg.
            for(int i =0; i< strAttrValueList.size(); i ++){
                if(i > 0){
                    stream.write(nAttrTag);
                    stream.write(ByteUtilities.GetShort(0));
                }

                byte[] valBytes = strAttrValueList.get(i).getBytes("UTF-8");
                stream.write(ByteUtilities.GetShort(valBytes.length));
                stream.write(valBytes);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void WriteIntAttribute(String strAttrName, int nAttrValue, OutputStream stream, byte nAttrTag){
        try{
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(nAttrTag);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(ByteUtilities.GetShort(4));
            stream.write(ByteUtilities.GetInt(nAttrValue));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same repetition scheme as the string set, but each value has a fixed length of 4. An empty
     * list writes only the tag and the name, with no value length after them.
     */
    private void Write1SetofIntAttribute(String strAttrName, List<Integer> AnAttrValueList, OutputStream stream, byte nAttrTag){
        try {
            byte[] nameBytes = strAttrName.getBytes("UTF-8");
            stream.write(nAttrTag);
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            for(int i =0; i< AnAttrValueList.size(); i ++){
                if(i > 0){
                    stream.write(nAttrTag);
                    stream.write(ByteUtilities.GetShort(0));
                }
                stream.write(ByteUtilities.GetShort(4));
                stream.write(ByteUtilities.GetInt(AnAttrValueList.get(i)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A collection member is two entries. The member-name entry has an empty name and carries the
     * member name as its value, and a keyword value entry follows it, also with an empty name.
     */
    private void WriteKeywordMember(String strMemberName, String strMemberValue, OutputStream stream){
        try {
            byte[] nameBytes = strMemberName.getBytes("UTF-8");
            stream.write(IPPAttributeType.NewCollectionMember);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            byte[] ValBytes = strMemberValue.getBytes("UTF-8");
            stream.write(IPPAttributeType.Keyword);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(ValBytes.length));
            stream.write(ValBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same member framing as WriteKeywordMember, with an integer value entry of fixed length 4.
     */
    private void WriteIntegerMember(String strMemberName, int nMemberValue, OutputStream stream){
        try {
            byte[] nameBytes = strMemberName.getBytes("UTF-8");
            stream.write(IPPAttributeType.NewCollectionMember);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(IPPAttributeType.Integer);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(4));
            stream.write(ByteUtilities.GetInt(nMemberValue));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * media-size is a nested collection. After its member-name entry comes a begin-collection
     * value with empty name and zero length, then x-dimension and y-dimension integer members,
     * then an end tag with both lengths zero.
     */
    private void WriteMediaSizeMember(IPPMedia ippMedia, OutputStream stream){
        try {
            byte[] nameBytes = "media-size".getBytes("UTF-8");
            stream.write(IPPAttributeType.NewCollectionMember);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);
            stream.write(IPPAttributeType.Collection);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(0));
            WriteIntegerMember("x-dimension", ippMedia.mediaSize.xDimension, stream);
            WriteIntegerMember("y-dimension", ippMedia.mediaSize.yDimension, stream);
            stream.write(IPPAttributeType.EndCollection);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keyword members are written only when non-null, and margins only when positive, so a zero
     * margin is left out. mediaSize is read without a null check, so it must be set, and the size
     * member is written only when both dimensions are above zero.
     */
    private void WriteMediaCollectionData(IPPMedia ippMedia, OutputStream stream){
        if(ippMedia.mediaColor != null)
            WriteKeywordMember("media-color", ippMedia.mediaColor, stream);
        if(ippMedia.mediaSource != null)
            WriteKeywordMember("media-source", ippMedia.mediaSource, stream);
        if(ippMedia.mediaType != null)
            WriteKeywordMember("media-type", ippMedia.mediaType, stream);
        if((ippMedia.mediaSize.xDimension > 0) && (ippMedia.mediaSize.yDimension > 0))
            WriteMediaSizeMember(ippMedia, stream);
        if(ippMedia.mediaPrePrinted != null)
            WriteKeywordMember("media-pre-printed", ippMedia.mediaPrePrinted, stream);
        if(ippMedia.mediaFrontCoating != null)
            WriteKeywordMember("media-front-coating", ippMedia.mediaFrontCoating, stream);
        if(ippMedia.mediaBackCoating != null)
            WriteKeywordMember("media-back-coating", ippMedia.mediaBackCoating, stream);
        if(ippMedia.mediaRecycled != null)
            WriteKeywordMember("media-recycled", ippMedia.mediaRecycled, stream);
        if(ippMedia.bottomMargin > 0)
            WriteIntegerMember("media-bottom-margin", ippMedia.bottomMargin, stream);
        if(ippMedia.topMargin > 0)
            WriteIntegerMember("media-top-margin", ippMedia.topMargin, stream);
        if(ippMedia.leftMargin > 0)
            WriteIntegerMember("media-left-margin", ippMedia.leftMargin, stream);
        if(ippMedia.rightMargin > 0)
            WriteIntegerMember("media-right-margin", ippMedia.rightMargin, stream);
    }

    /**
     * Same nine-byte resolution value as WriteResolutionAttribute, written as a member value with
     * an empty name.
     */
    private void WriteInputResolutionMember(IPPResolution ippResolution, OutputStream stream){
        try {
            byte[] nameBytes = "input-resolution".getBytes("UTF-8");

            stream.write(IPPAttributeType.NewCollectionMember);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(nameBytes.length));
            stream.write(nameBytes);

            stream.write(IPPAttributeType.Resolution);
            stream.write(ByteUtilities.GetShort(0));
            stream.write(ByteUtilities.GetShort(9));
            stream.write(ByteUtilities.GetInt(ippResolution.xRes));
            stream.write(ByteUtilities.GetInt(ippResolution.yRes));
            stream.write(3);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Members are written in a fixed order: color mode, resolution, sides, source, then media. Any
     * null field is skipped, so a settings object with every field null yields an empty
     * collection.
     */
    private void WriteInputAttributesColData(IPPScanSettings ippScanSettings, OutputStream stream){
        if(ippScanSettings.inputColorMode != null)
            WriteKeywordMember("input-color-mode", ippScanSettings.inputColorMode, stream);
        if(ippScanSettings.inputResolution != null)
            WriteInputResolutionMember(ippScanSettings.inputResolution, stream);
        if(ippScanSettings.inputSides != null)
            WriteKeywordMember("input-sides", ippScanSettings.inputSides, stream);
        if(ippScanSettings.inputSource != null)
            WriteKeywordMember("input-source", ippScanSettings.inputSource, stream);
        if(ippScanSettings.inputMedia != null)
            WriteKeywordMember("input-media", ippScanSettings.inputMedia, stream);
    }
}
