/*
 * Supplies the operation attributes for a request whose only operation attribute is printer-uri:
 * the constructor stores the IPPRequest, and WriteOperationAttributes logs its PrinterUri and
 * writes it to the given stream through the base class's WriteURIAttribute.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import android.util.Log;

import java.io.OutputStream;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

public class IPPScanServiceElementsAttributesBuilder extends IPPAttributesBuilderBase {
	private final static String TAG = "ScanServiceElementsAttr";
	
	private IPPRequest m_IPPRequest;
	public IPPScanServiceElementsAttributesBuilder(IPPRequest request)
	{
		m_IPPRequest = request;
	}
	@Override
	public void WriteOperationAttributes(OutputStream ops) {
		// Required Operational Attributes
		Log.i(TAG,GetSpacingString(3) + "Attribute: printer-uri = " + m_IPPRequest.PrinterUri);
		WriteURIAttribute("printer-uri", m_IPPRequest.PrinterUri, ops);
	}

}
