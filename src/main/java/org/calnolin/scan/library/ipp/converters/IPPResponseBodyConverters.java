/*
 * Retrofit converters that turn an HTTP response body into IPP result objects, one for scanner
 * information and one for scan job information. Each call builds an empty IPPResponse tagged with
 * the operation it answers. It hands the body stream to the shared parser, and only if the parser
 * set no ParseError does it pass the same stream to the shared processor, casting its result to
 * the wanted type. The body is closed on every path.
 */
package org.calnolin.scan.library.ipp.converters;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.calnolin.scan.library.ipp.coreIPP.IPPResponseParser;
import org.calnolin.scan.library.ipp.coreIPP.IPPResponseProcessor;
import org.calnolin.scan.library.ipp.datatypes.IPPOperation;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;

import retrofit2.Converter;

/**
 * Contains response body converters for various datatypes
 */
final class IPPResponseBodyConverters {

    /**
     * Static, so both converters and every call they handle use the same parser and processor
     * instances.
     */
    private static IPPResponseParser parser = new IPPResponseParser();
    private static IPPResponseProcessor processor = new IPPResponseProcessor();

    //Prohibit instantiation
    private IPPResponseBodyConverters() {}

    /**
     * IPP Scanner Information Response
     */
    static final class IPPScannerInformationBodyConverter implements Converter<ResponseBody, IPPScannerInformation> {
        static final IPPScannerInformationBodyConverter INSTANCE = new IPPScannerInformationBodyConverter();

        @Override
        public IPPScannerInformation convert(ResponseBody body) throws IOException {
            IPPResponse response = new IPPResponse();
            // Set before parsing so the parser and the processor both find the operation on the
            // response they are given.
            response.Operation = IPPOperation.GetPrinterAttributes;
            try {
                InputStream stream = body.byteStream();
                parser.ParseResponse(response, stream);
                if (response.ParseError == false) {
                    // The same stream object is passed on, so the processor continues from
                    // wherever the parser stopped reading; the cast throws ClassCastException if
                    // the processor returns any other type.
                    return (IPPScannerInformation) processor.processResponse(response, stream);
                } else {
                    // A parse failure is reported as a null result, not as an exception.
                    return null;
                }
            } finally {
                // Runs after the return value has been computed and also when parsing or
                // processing throws, so the body is always released.
                body.close();
            }
        }
    }

    /**
     * Same flow as the scanner converter, but the response is tagged as a CreateJob answer and
     * cast to scan job information.
     */
    static final class IPPScanJobInformationBodyConverter implements Converter<ResponseBody, IPPScanJobInformation> {
        static final IPPScanJobInformationBodyConverter INSTANCE = new IPPScanJobInformationBodyConverter();

        @Override
        public IPPScanJobInformation convert(ResponseBody body) throws IOException {
            IPPResponse response = new IPPResponse();
            response.Operation = IPPOperation.CreateJob;
            try {
                InputStream stream = body.byteStream();
                parser.ParseResponse(response, stream);
                if (response.ParseError == false) {
                    return (IPPScanJobInformation) processor.processResponse(response, stream);
                } else {
                    return null;
                }
            } finally {
                body.close();
            }
        }
    }
}
