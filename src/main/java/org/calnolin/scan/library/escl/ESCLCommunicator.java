/*
 * Retrofit interface for the scanner's eSCL HTTP endpoints: capabilities, status, job creation,
 * fetching each scanned document, cancelling, buffer info and per-job image info. Annotated paths
 * resolve against the Retrofit base URL. The cancel and next-document calls take a full URL from
 * the caller through @Url.
 */
package org.calnolin.scan.library.escl;

import okhttp3.ResponseBody;

import org.calnolin.scan.library.escl.models.ESCLScanSettings;
import org.calnolin.scan.library.escl.models.ESCLScannerStatus;
import org.calnolin.scan.library.escl.models.ScanBufferInfo;
import org.calnolin.scan.library.escl.models.ScannerCapabilities;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface ESCLCommunicator {

    @GET("ScannerCapabilities")
    Call<ScannerCapabilities> scannerCapabilities();

    @GET("ScannerStatus")
    Call<ESCLScannerStatus> scannerStatus();

    @Headers("Content-Type: application/xml")
    @POST("ScanJobs")
    Call<ResponseBody> createScanJob(@Body ESCLScanSettings eSCLScanSettings, @Header("Host") String host);

    @DELETE
    Call<ResponseBody> cancelScanJob(@Url String url);

    @Streaming
    @Headers("TE: chunked")
    @GET
    Call<ResponseBody> nextDocumentScanJob(@Url String url);

    @PUT("ScanBufferInfo")
    Call<ScanBufferInfo> scanBufferInfo(@Body ESCLScanSettings eSCLScanSettings);

    @GET("ScanJobs/{id}/ScanImageInfo")
    Call<ResponseBody> scanImageInfo(@Path("id")int iD);
}
