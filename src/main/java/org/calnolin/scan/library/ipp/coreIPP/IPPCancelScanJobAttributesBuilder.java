/*
 * Writes the operation attributes of a cancel-scan-job request from the IPPRequest it was built
 * with, logging each attribute before it is written.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.OutputStream;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

public class IPPCancelScanJobAttributesBuilder extends IPPAttributesBuilderBase {
    private static final String TAG = "CancelScanJobAttributes";

    /**
     * Read on every call without a null check, so the constructor must be given a non-null
     * request.
     */
    private IPPRequest m_IPPRequest = null;

    public IPPCancelScanJobAttributesBuilder(IPPRequest request){
        m_IPPRequest = request;
    }

    @Override
    public void WriteOperationAttributes(OutputStream stream){
        // Each attribute is written only when its source value is present. printer-uri comes
        // first, then job-id, then requesting-user-name.
        if(m_IPPRequest.PrinterUri != null) {
            Log.i(TAG, GetSpacingString(3) + "Attribute: printer-uri = " + m_IPPRequest.PrinterUri);
            WriteURIAttribute("printer-uri", m_IPPRequest.PrinterUri, stream);
        }
        // job-id is written whenever the cancel request exists, with no check on the id value
        // itself.
        if(m_IPPRequest.ippCancelRequest != null) {
            Log.i(TAG, GetSpacingString(3) + "Attribute: job-id = " + m_IPPRequest.ippCancelRequest.JobId);
            WriteIntegerAttribute("job-id", m_IPPRequest.ippCancelRequest.JobId, stream);
        }
        // The user name needs both the cancel request and the name to be non-null, because the
        // name is read from inside the cancel request.
        if((m_IPPRequest.ippCancelRequest != null) && (m_IPPRequest.ippCancelRequest.RequestingUserName != null)) {
            Log.i(TAG, GetSpacingString(3) + "Attribute: requesting-user-name = " + m_IPPRequest.ippCancelRequest.RequestingUserName);
            WriteNameWithoutLanguageAttribute("requesting-user-name", m_IPPRequest.ippCancelRequest.RequestingUserName, stream);
        }
    }
}
