/*
 * Implements ScanService for IPP scanners on top of the IPPCommunicator Retrofit calls. Capability
 * and status queries share one Get-Printer-Attributes request. createScanJob stores the settings
 * and reports the job id as the location, so it must run before getScanResult. getScanResult then
 * repeats Get-Next-Document-Images on its own thread, writes each page to a file and posts the
 * outcome to the main thread. cancelJob stops that loop and sends Cancel-Job. Asynchronous calls
 * stay in mCalls while in flight so cancelCalls can cancel them, while page fetches are tracked
 * only through mCurrentDocumentCall.
 */
package org.calnolin.scan.library.ipp;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.calnolin.scan.library.ipp.converters.IppConverterFactory;
import org.calnolin.scan.library.ipp.converters.IppScanSettingsConverter;
import org.calnolin.scan.library.ipp.coreIPP.IPPResponseParser;
import org.calnolin.scan.library.ipp.datatypes.IPPCancelRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPOperation;
import org.calnolin.scan.library.ipp.datatypes.IPPRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPResponse;
import org.calnolin.scan.library.ipp.datatypes.IPPResponseAttribute;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPStatusCodes;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.FileHelper;
import org.calnolin.scan.library.shared.helpers.UnsafeOkHttpClient;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.support.ScanResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * IPP Scan over HTTP(S): every operation is posted to the scan service URL, which is the
 * connection URL followed by its scan root, or ipp/scan when it has none.
 */
public class IPPService implements ScanService {

    private final IPPCommunicator mService;
    private final String mScanUrl;
    /**
     * The scan URL with ipp or ipps as its scheme, sent as the printer URI in every request that
     * newRequest builds.
     */
    private final String mPrinterUri;

    /**
     * Copy-on-write, so cancelCalls can iterate while callbacks add and remove calls without a
     * ConcurrentModificationException.
     */
    private final List<Call<?>> mCalls = new CopyOnWriteArrayList<>();

    /**
     * Get-Next-Document-Images names no job, so the pages fetched are those of the job created
     * last, in the format its settings asked for.
     */
    private ScanSettings mScanSettings;
    /**
     * Written by the fetch thread and read by cancelJob, so cancelJob can cancel the fetch in
     * flight.
     */
    private volatile Call<ResponseBody> mCurrentDocumentCall;
    /**
     * Checked before each fetch. getScanResult clears it and cancelJob sets it.
     */
    private volatile boolean mScanResultCancelled;

    public IPPService(ConnectionSetting connectionSetting) {
        // addPathSegments splits on slashes, so the default root adds the two segments ipp and
        // scan.
        final HttpUrl scanUrl = connectionSetting.getUrl().newBuilder()
                .addPathSegments(connectionSetting.getScanRoot() == null ? "ipp/scan" : connectionSetting.getScanRoot())
                .build();
        mScanUrl = scanUrl.toString();
        // Only the scheme changes and the text after the scheme name is kept, so an https scan URL
        // becomes the same address with ipps.
        mPrinterUri = (scanUrl.isHttps() ? "ipps" : "ipp") + mScanUrl.substring(scanUrl.scheme().length());

        // Retrofit requires a base URL, so the scan URL's root is used here, although every call
        // passes mScanUrl in full.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(scanUrl.resolve("/"))
                .addConverterFactory(IppConverterFactory.create())
                .client(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .build();

        Timber.i("IPP Service created for endpoint: %s", mScanUrl);

        mService = retrofit.create(IPPCommunicator.class);
    }

    @Override
    public void getScannerCapabilities(final Action1<ScannerInformation> callback) {
        // A null result, from an error or a failure, is passed on as null rather than converted.
        getPrinterAttributes(information -> callback.call(information == null ? null : information.toScannerInformation()));
    }

    @Override
    public void getScannerStatus(final Action1<ScannerStatus> callback) {
        getPrinterAttributes(information -> callback.call(information == null ? null : information.toScannerStatus()));
    }

    private void getPrinterAttributes(final Action1<IPPScannerInformation> callback) {
        final Call<IPPScannerInformation> call = mService.printerAttributes(mScanUrl, newRequest(IPPOperation.GetPrinterAttributes));
        mCalls.add(call);
        call.enqueue(new Callback<IPPScannerInformation>() {
            @Override
            public void onResponse(Call<IPPScannerInformation> call, Response<IPPScannerInformation> response) {
                // A busy scanner or an IPP error status gives a null body.
                callback.call(response.isSuccessful() ? response.body() : null);
                mCalls.remove(call);
            }

            @Override
            public void onFailure(Call<IPPScannerInformation> call, Throwable t) {
                Timber.e(t, "Error getting printer attributes: %s", mScanUrl);
                // A transport error also reaches the caller as null, the same as an unsuccessful
                // response.
                callback.call(null);
                mCalls.remove(call);
            }
        });
    }

    @Override
    public void createScanJob(final ScanSettings settings, ScannerInformation scannerInformation,
                              final CreateScanJobCallback callback) {
        // Saved before the request is sent, so the settings are replaced even when Create-Job then
        // fails.
        mScanSettings = settings;
        final IPPRequest request = newRequest(IPPOperation.CreateJob);
        request.ippScanSettings = IppScanSettingsConverter.toIppScanSettings(settings);

        final Call<IPPScanJobInformation> call = mService.createScanJob(mScanUrl, request);
        mCalls.add(call);
        call.enqueue(new Callback<IPPScanJobInformation>() {
            @Override
            public void onResponse(Call<IPPScanJobInformation> call, Response<IPPScanJobInformation> response) {
                // A 401 goes to onAuthenticationRequired. Any other error code, or a success
                // without a body, goes to onCreateScanJobFailed.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.onAuthenticationRequired(new Throwable("Create-Job failed with code: " + response.code()));
                } else if (response.isSuccessful() && response.body() != null) {
                    // The job id is the job's location: Cancel-Job names the job by it.
                    callback.onScanJobCreated(String.valueOf(response.body().JobId));
                } else {
                    callback.onCreateScanJobFailed(new Throwable("Create-Job failed with code: " + response.code()));
                }
                mCalls.remove(call);
            }

            @Override
            public void onFailure(Call<IPPScanJobInformation> call, Throwable t) {
                Timber.e(t, "Error creating scan job: %s", mScanUrl);
                callback.onCreateScanJobFailed(t);
                mCalls.remove(call);
            }
        });
    }

    /**
     * Fetches pages on a background thread until the scanner marks one as the last document,
     * waiting next-image-get-interval seconds between fetches and retrying while it is busy.
     */
    @Override
    public void getScanResult(final String location, final File outputDirectory, final ScanResultCallback callback) {
        // Cleared so that a cancel from an earlier scan does not stop this one.
        mScanResultCancelled = false;
        final long scanStartTime = SystemClock.elapsedRealtime();
        // This throws if createScanJob never ran. The format is read once here and kept for the
        // whole scan.
        final DocumentFormat format = mScanSettings.getFileFormat();
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new single-thread executor is made for each scan. The shutdown below lets its thread
        // end once the loop finishes, without waiting for it.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final ScanResult scanResult = new ScanResult();
            scanResult.setType(format);
            outputDirectory.mkdirs();
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US);
            boolean lastDocument = false;
            // Ends on cancel, on the last document, on an error status or parse error, or on an
            // I/O error or interrupt.
            while (!mScanResultCancelled && !lastDocument) {
                final IPPRequest request = newRequest(IPPOperation.GetNextDocumentImages);
                request.ippScanSettings = IppScanSettingsConverter.toIppScanSettings(mScanSettings);
                mCurrentDocumentCall = mService.nextDocumentImages(mScanUrl, request);
                // execute() blocks this background thread, and try-with-resources closes the body
                // even when the loop breaks.
                try (ResponseBody body = mCurrentDocumentCall.execute().body()) {
                    final IPPResponse response = new IPPResponse();
                    response.Operation = IPPOperation.GetNextDocumentImages;
                    new IPPResponseParser().ParseResponse(response, body == null ? null : body.byteStream());
                    // Busy is let through so the loop tries again after the interval. Any other
                    // non-OK status stops it.
                    if (response.ParseError || (response.statusCode != IPPStatusCodes.OK && response.statusCode != IPPStatusCodes.ServerErrorBusy)) {
                        Timber.w("Get-Next-Document-Images stopped with status %d", response.statusCode);
                        break;
                    }
                    if (response.statusCode == IPPStatusCodes.OK) {
                        // The document data follows the end-of-attributes tag.
                        final File page = new File(outputDirectory, formatter.format(new Date())
                                + "(" + (outputDirectory.listFiles().length + 1) + ")" + format.getFileExtension());
                        // A page that fails to write is skipped, but fetching goes on.
                        if (FileHelper.writeResponseBodyToDisk(body, page)) {
                            scanResult.addFile(page);
                            callback.onScanUpdated(page, format);
                        }
                        // Anything but the exact text false ends the loop, so a response without
                        // last-document yields only one page.
                        lastDocument = !"false".equals(findValue("last-document", response));
                    }
                    // Read on Busy too, so a busy scanner is polled at its requested interval.
                    // With no interval, the next fetch starts at once.
                    final String interval = findValue("next-image-get-interval", response);
                    if (!lastDocument && interval != null) {
                        // Seconds become milliseconds: an interval of 2 sleeps 2000 ms.
                        Thread.sleep(Integer.parseInt(interval) * 1000L);
                    }
                } catch (IOException | InterruptedException e) {
                    Timber.e(e, "Exception when reading document from scanner");
                    break;
                }
            }
            scanResult.setDuration(SystemClock.elapsedRealtime() - scanStartTime);
            // Posted to the main thread. At least one written page counts as success, even if the
            // loop stopped on an error or a cancel.
            handler.post(() -> {
                if (!scanResult.getPaths().isEmpty()) {
                    callback.onScanFinished(scanResult);
                } else {
                    callback.onScanFailed(new Throwable("Scan result was empty"));
                }
            });
        });
        executor.shutdown();
    }

    @Override
    public void cancelJob(final String location) {
        // Set before the call is cancelled, so the loop does not start another fetch.
        mScanResultCancelled = true;
        // Copied to a local so the volatile field is read only once.
        final Call<ResponseBody> documentCall = mCurrentDocumentCall;
        if (documentCall != null) {
            documentCall.cancel();
        }

        final IPPRequest request = newRequest(IPPOperation.CancelJob);
        request.ippCancelRequest = new IPPCancelRequest();
        // location must be the numeric job id from createScanJob, and any other text throws
        // NumberFormatException here.
        request.ippCancelRequest.JobId = Integer.parseInt(location);

        final Call<ResponseBody> call = mService.cancelScanJob(mScanUrl, request);
        mCalls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final IPPResponse ippResponse = new IPPResponse();
                // An unsuccessful HTTP response is parsed from no stream, and only a parsed OK
                // status counts as cancelled. Either way, the outcome is only logged.
                new IPPResponseParser().ParseResponse(ippResponse, response.isSuccessful() ? response.body().byteStream() : null);
                if (!ippResponse.ParseError && ippResponse.statusCode == IPPStatusCodes.OK) {
                    Timber.i("Scan job canceled [" + location + "]");
                } else {
                    Timber.w("Cancel scan job [" + location + "] returned code: " + response.code() + ", IPP status: " + ippResponse.statusCode);
                }
                mCalls.remove(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "Error canceling scan job: %s", mScanUrl);
                mCalls.remove(call);
            }
        });
    }

    @Override
    public void cancelCalls() {
        // Cancels only the asynchronous calls in mCalls. A page fetch in getScanResult is
        // cancelled through cancelJob.
        Stream.of(mCalls).filter(call -> call != null && !call.isCanceled()).forEach(Call::cancel);

        mCalls.clear();
    }

    /**
     * Sets only the operation and the printer URI. Callers add the settings or the cancel request.
     */
    private IPPRequest newRequest(final short operation) {
        final IPPRequest request = new IPPRequest();
        request.Operation = operation;
        request.PrinterUri = mPrinterUri;
        return request;
    }

    /**
     * Looks in the operation attributes first, then in the job and printer attributes.
     */
    private static String findValue(final String key, final IPPResponse response) {
        // The first match wins, so a key present in both lists takes the operation value. The
        // result is null if neither list has it.
        for (final List<IPPResponseAttribute> attributes : Arrays.asList(response.OperationAttributes, response.AdditionalAttributes)) {
            for (final IPPResponseAttribute attribute : attributes) {
                if (key.equals(attribute.key)) {
                    return attribute.value;
                }
            }
        }
        return null;
    }
}
