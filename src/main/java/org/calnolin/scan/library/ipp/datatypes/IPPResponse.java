/*
 * Holds one IPP response with the same fields and defaults as IPPRequest: charset "utf-8",
 * language "en-us" and operation 0. Every attribute list, the document stream, the workflow URIs,
 * the output directory, and the scan and cancel objects start null, so code must check them before
 * use.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class IPPResponse {

    public int                  RequestId;
    public String               Charset;
    public String               NaturalLanguage;
    public String               PrinterUri;
    public short                Operation;
    public boolean              ParseError;
    /**
     * The constructor does not set this field, so it starts at 0, the same value as
     * IPPStatusCodes.OK.
     */
    public int                  statusCode;
    public List<IPPResponseAttribute> OperationAttributes;
    public List<IPPResponseAttribute> AdditionalAttributes;
    public List<IPPResponseAttribute> UnsupportedAttributes;
    public InputStream          DocumentInputStream;
    public List<String>         WorkflowUris;
    public String               HostName;
    public File                 outputDestDirectory;
    public  IPPScanSettings     ippScanSettings;
    public IPPCancelRequest     ippCancelRequest;

    public IPPResponse() {
        RequestId = 0;
        Charset = "utf-8";
        NaturalLanguage = "en-us";
        PrinterUri = null;
        Operation = 0x0000;
        OperationAttributes = null;
        AdditionalAttributes = null;
        UnsupportedAttributes = null;
        DocumentInputStream = null;
        WorkflowUris = null;
        HostName = null;
        outputDestDirectory = null;
        ippScanSettings = null;
        ippCancelRequest = null;
        ParseError = false;
    }

}
