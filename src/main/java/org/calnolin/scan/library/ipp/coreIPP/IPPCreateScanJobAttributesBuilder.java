/*
 * Encodes the operation and job-template attributes of a scan-job creation request into the output
 * stream, logging each value before it is written. IPPRequestBuilder writes the charset and
 * language attributes and then calls WriteOperationAttributes. Because HasJobTemplateAttributes
 * returns true, it then writes the job tag and calls WriteJobTemplateAttributes. Both methods read
 * the IPPRequest held since construction, mostly its ippScanSettings, and write through the
 * encoding helpers of IPPAttributesBuilderBase.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

public class IPPCreateScanJobAttributesBuilder extends IPPAttributesBuilderBase
{
    /**
     * The request whose printer URI, scan settings and workflow URIs are encoded; the builder only
     * reads it, so its fields must be set before any write method is called.
     */
    private IPPRequest mIPPRequest;
    private static final String TAG = "CreateScanJobAttributes";
    public IPPCreateScanJobAttributesBuilder(IPPRequest ippRequest)
    {
        mIPPRequest = ippRequest;
    }
    @Override
    public void WriteOperationAttributes(OutputStream os)
    {
        Log.i(TAG, GetSpacingString(3) + "Attribute: printer-uri = " + mIPPRequest.PrinterUri);
        WriteURIAttribute("printer-uri", mIPPRequest.PrinterUri, os);

        // Optional name attributes are left out of the stream entirely when null, rather than
        // written as empty values.
        if (mIPPRequest.ippScanSettings.requestingUserName != null)
        {
            Log.i(TAG, GetSpacingString(3) + "Attribute: requesting-user-name = " + mIPPRequest.ippScanSettings.requestingUserName);
            WriteNameWithoutLanguageAttribute("requesting-user-name", mIPPRequest.ippScanSettings.requestingUserName, os);
        }
        if (mIPPRequest.ippScanSettings.jobName != null)
        {
            Log.i(TAG, GetSpacingString(3) + "Attribute: job-name = " + mIPPRequest.ippScanSettings.jobName);
            WriteNameWithoutLanguageAttribute("job-name", mIPPRequest.ippScanSettings.jobName, os);
        }

		// Compression is always offered as a one-element set holding only "none".
		Log.i(TAG, GetSpacingString(3) + "Attribute: compression-accepted = none");
        List<String> cmpr = new ArrayList<>(1);
        cmpr.add("none");
        Write1SetOfKeywordAttribute("compression-accepted", cmpr, os);
		
		
		
        // mediaType collects the values actually written, while temp only builds the log text.
        // With formats ["application/pdf", "image/jpeg"], temp becomes
        // "application/pdf,image/jpeg" and both go into the set. With a null or empty list, both
        // fall back to the single "image/jpeg".
        List<String> mediaType = new ArrayList<>();
        String temp = "image/jpeg";
        if ((mIPPRequest.ippScanSettings.outputDocumentFormatAccepted != null) && (mIPPRequest.ippScanSettings.outputDocumentFormatAccepted.size() > 0))
        {
            temp = "";
            for (String documentFormat : mIPPRequest.ippScanSettings.outputDocumentFormatAccepted)
            {
                if (temp.length() > 0)
                {
                    temp += ",";
                }
                mediaType.add(documentFormat);
                temp += documentFormat;
            }
        } else
        {
            mediaType.add("image/jpeg");
        }
        Log.i(TAG, GetSpacingString(3) + "Attribute: document-format-accepted = " + temp);
        Write1SetOfMediaTypeAttribute("document-format-accepted", mediaType, os);

        // The five input settings are only logged here, with null ones shown as "null"; the
        // collection itself is encoded in one call by WriteInputAttributesCollection from the
        // whole settings object.
        Log.i(TAG, GetSpacingString(3) + "Attribute: [Collection] input-attributes");
        if (mIPPRequest.ippScanSettings.inputColorMode != null)
        {
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-color-mode = " + mIPPRequest.ippScanSettings.inputColorMode);
        } else
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-color-mode = null");
        if (mIPPRequest.ippScanSettings.inputResolution != null)
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-resolution = " + mIPPRequest.ippScanSettings.inputResolution.xRes + "x" + mIPPRequest.ippScanSettings.inputResolution.yRes);
        else
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-resolution = null");
        if (mIPPRequest.ippScanSettings.inputSides != null)
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-sides = " + mIPPRequest.ippScanSettings.inputSides);
        else
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-sides = null");
        if (mIPPRequest.ippScanSettings.inputSource != null)
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-source = " + mIPPRequest.ippScanSettings.inputSource);
        else
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-source = null");
        if (mIPPRequest.ippScanSettings.inputMedia != null)
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-media = " + mIPPRequest.ippScanSettings.inputMedia);
        else
            Log.i(TAG, GetSpacingString(4) + "Attribute: input-media = null");
        WriteInputAttributesCollection("input-attributes", mIPPRequest.ippScanSettings, os);
    }
    /**
     * Returning true makes the request builder emit the job attributes tag and call
     * WriteJobTemplateAttributes even when there are no workflow URIs to write.
     */
    @Override
    public boolean HasJobTemplateAttributes()
    {
        // IPP Scan has job template attributes.
        return true;
    }
    @Override
    public void WriteJobTemplateAttributes(OutputStream os)
    {
        // destination-uris is written only when at least one workflow URI exists; otherwise the
        // job group the caller opened stays empty. Only the first URI is logged, but the whole
        // list is passed to the writer.
        if ((mIPPRequest.WorkflowUris != null) && (mIPPRequest.WorkflowUris.size() > 0))
        {
            Log.i(TAG, GetSpacingString(3) + "Attribute: destination-uris = " + mIPPRequest.WorkflowUris.get(0).toString());
            Write1SetOfURIAttribute("destination-uris", mIPPRequest.WorkflowUris, os);
        }
    }
}
