package org.calnolin.scan.library.ipp.coreIPP;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.calnolin.scan.library.ipp.datatypes.IPPCancelRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilitiesTest {

    /**
     * Requests and responses share the header layout and the attribute encoding, so the parser
     * reads back what the builder wrote: the operation id where the status code sits, the
     * request id, the name and value lengths, and an integer value.
     */
    @Test
    public void parserReadsBackWhatTheBuilderWrites() {
        IPPRequest request = new IPPRequest();
        request.Operation = 8;
        request.PrinterUri = "ipp://127.0.0.1:631/ipp/scan";
        request.ippCancelRequest = new IPPCancelRequest();
        request.ippCancelRequest.JobId = 0x01020304;
        IPPRequestBuilder.m_nextRequestId = 70000;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        new IPPRequestBuilder().buildResquest(request, written);

        IPPResponse parsed = new IPPResponse();
        new IPPResponseParser().ParseResponse(parsed, new ByteArrayInputStream(written.toByteArray()));

        assertEquals(8, parsed.statusCode);
        assertEquals(70000, parsed.RequestId);
        assertEquals("printer-uri", parsed.OperationAttributes.get(2).key);
        assertEquals("ipp://127.0.0.1:631/ipp/scan", parsed.OperationAttributes.get(2).value);
        assertEquals("job-id", parsed.OperationAttributes.get(3).key);
        assertEquals(String.valueOf(0x01020304), parsed.OperationAttributes.get(3).value);
    }
}
