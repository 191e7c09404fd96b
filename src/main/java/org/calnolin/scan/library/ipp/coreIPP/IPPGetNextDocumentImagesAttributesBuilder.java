/*
 * Encodes the operation attributes for fetching the next scanned document images: the printer URI,
 * a compression set holding only "none", and the accepted document formats. Each value is logged
 * and then written through the IPPAttributesBuilderBase helpers, reading only the request given at
 * construction.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

public class IPPGetNextDocumentImagesAttributesBuilder extends IPPAttributesBuilderBase
{
    /**
     * Held from construction and read on each write; the builder never changes it.
     */
    private IPPRequest m_IPPRequest;
    private static final String TAG = "GetNextDocumentImagesAt";
    public IPPGetNextDocumentImagesAttributesBuilder(IPPRequest ippRequest)
    {
        m_IPPRequest = ippRequest;
    }
    @Override
    public void WriteOperationAttributes(OutputStream os)
    {
        Log.i(TAG, GetSpacingString(3) + "Attribute: printer-uri = " + m_IPPRequest.PrinterUri);
        WriteURIAttribute("printer-uri", m_IPPRequest.PrinterUri, os);

		Log.i(TAG, GetSpacingString(3) + "Attribute: compression-accepted = none");
        List<String> cmpr = new ArrayList<>(1);
        cmpr.add("none");
        Write1SetOfKeywordAttribute("compression-accepted", cmpr, os);
		
		
		
        // Same format rule as the create-job builder: a non-empty configured list is written
        // element by element, otherwise the single "image/jpeg"; temp only feeds the log line,
        // e.g. "application/pdf,image/jpeg".
        List<String> mediaType = new ArrayList<>();
        String temp = "image/jpeg";
        if ((m_IPPRequest.ippScanSettings.outputDocumentFormatAccepted != null) && (m_IPPRequest.ippScanSettings.outputDocumentFormatAccepted.size() > 0))
        {
            temp = "";
            for (String documentFormat : m_IPPRequest.ippScanSettings.outputDocumentFormatAccepted)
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
    }
}
