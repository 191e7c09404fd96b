/*
 * Serializes an IPPRequest into the binary IPP layout on an output stream. buildResquest picks an
 * attribute builder from the request's operation and writes the fixed header. It then writes the
 * attribute groups in order: operation attributes with charset and language first, an optional job
 * group, and the end tag. The static counter m_nextRequestId is shared by every instance and
 * stamps each request with the next id. Stream failures surface as unchecked RuntimeExceptions.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.calnolin.scan.library.ipp.datatypes.IPPAttributeDelimiter;
import org.calnolin.scan.library.ipp.datatypes.IPPOperation;
import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

public class IPPRequestBuilder
{
    private static final String TAG = "IPPRequestBuilder";
    /**
     * Builds log indentation of three spaces per level; 2 gives six spaces.
     */
    private String GetSpacingString(int cnt)
    {
        String res = "";
        for (int i = 0; i < cnt; i++)
            res = res + "   ";
        return (res);
    }
    /**
     * The operation chooses the builder: printer-attribute queries, job creation, next-document
     * fetches and cancels each have their own. The header goes out first because the IPP encoding
     * places version, operation id and request id ahead of any group tag.
     */
    public void buildResquest(IPPRequest ippRequest, OutputStream os)
    {
        IPPAttributesBuilderBase opAttr = null;
        Log.i(TAG, "Building Request:");
        if (ippRequest.Operation == IPPOperation.GetPrinterAttributes)   // Get scan service elements
		{
            Log.i(TAG, GetSpacingString(1) + "Operation Request = GetScanServiceElements");
            opAttr = new IPPScanServiceElementsAttributesBuilder(ippRequest);
        } else if (ippRequest.Operation == IPPOperation.CreateJob)   // Create scan job
        {
            Log.i(TAG, GetSpacingString(1) + "Operation Request = CreateScanJob");
            opAttr = new IPPCreateScanJobAttributesBuilder(ippRequest);
        } else if (ippRequest.Operation == IPPOperation.GetNextDocumentImages)   // Get next document images
        {
            Log.i(TAG, GetSpacingString(1) + "Operation Request = GetNextDocumentImages");
            opAttr = new IPPGetNextDocumentImagesAttributesBuilder(ippRequest);
        } else if (ippRequest.Operation == IPPOperation.CancelJob)   // Cancel scan job
        {
            Log.i(TAG, GetSpacingString(1) + "Operation Request = CancelScanJob");
            opAttr = new IPPCancelScanJobAttributesBuilder(ippRequest);
        }

        writeIPPHeader(ippRequest, os);
        writeIPPMessage(ippRequest, opAttr, os);
    }
    private void writeIPPHeader(IPPRequest ippRequest, OutputStream os)
    {
        try
        {
            os.write(1);    //IPP VERSION 1.0
            os.write(0);
            os.write(ByteUtilities.GetShort(ippRequest.Operation));     //IPP_OPERATION_ID
            // Assigns and then advances the shared counter, storing the id on the request so it
            // can be matched against the response; the first request gets 1, the next 2.
            ippRequest.RequestId = m_nextRequestId++;
            os.write(ByteUtilities.GetInt(ippRequest.RequestId));   //REQUEST ID
        } catch (IOException e)
        {
            // Wrapping keeps buildResquest free of checked exceptions, so a write failure reaches
            // the caller as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
    private void writeIPPMessage(IPPRequest ippRequest, IPPAttributesBuilderBase opAttr2, OutputStream os)
    {
        try
        {
            Log.i(TAG, GetSpacingString(2) + "Operation Attributes:");
            os.write(IPPAttributeDelimiter.OperationAttributesTag);    //OPERATION-TAG
            Log.i(TAG, GetSpacingString(3) + "Attribute: attributes-charset = " + ippRequest.Charset);
            Log.i(TAG, GetSpacingString(3) + "Attribute: attributes-natural-language = " + ippRequest.NaturalLanguage);

            // Must be first two attributes in the Operation Attributes section
            opAttr2.WriteCharsetAttribute("attributes-charset", ippRequest.Charset, os);
            opAttr2.WriteNaturalLanguageAttribute("attributes-natural-language", ippRequest.NaturalLanguage, os);

            opAttr2.WriteOperationAttributes(os);

            // Only builders that report job-template attributes get a job group; for create-job
            // the tag is written even if no destination URIs follow.
            if (opAttr2.HasJobTemplateAttributes())
            {
                Log.i(TAG, GetSpacingString(2) + "Job Template Attributes:");
                os.write(IPPAttributeDelimiter.JobAttributesTag);    //JOB-TAG
                opAttr2.WriteJobTemplateAttributes(os);
            }

            // The end-of-attributes tag is the only marker that the attribute groups are finished.
            os.write(IPPAttributeDelimiter.EndOfAttributesTag);    //END-OF-ATTRIBUTES-TAG
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
	/**
	 * Starts at 1 and is incremented in writeIPPHeader on every request; being static, all
	 * builders draw from one sequence.
	 */
	public static int m_nextRequestId = 1;
};
