/*
 * Retrofit calls for the four IPP operations that IPPService sends. Each takes its full target URL
 * per call through @Url, and the IPPRequest body is encoded by the converter factory registered
 * with Retrofit.
 */
package org.calnolin.scan.library.ipp;

import okhttp3.ResponseBody;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Every IPP operation is an application/ipp POST to the scan service URL.
 */
interface IPPCommunicator {

    @POST
    Call<IPPScannerInformation> printerAttributes(@Url String url, @Body IPPRequest request);

    @POST
    Call<IPPScanJobInformation> createScanJob(@Url String url, @Body IPPRequest request);

    @Streaming
    @POST
    Call<ResponseBody> nextDocumentImages(@Url String url, @Body IPPRequest request);

    @POST
    Call<ResponseBody> cancelScanJob(@Url String url, @Body IPPRequest request);
}
