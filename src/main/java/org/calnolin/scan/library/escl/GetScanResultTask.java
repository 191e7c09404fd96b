/*
 * Fetches the scanned pages of one eSCL job on a single background thread by requesting the job's
 * NextDocument URL over and over. Each 200 response is saved as a file, and each 503 brings a
 * two-second wait before the next try. Each saved page is posted to the main thread, where it is
 * added to the shared ScanResult and reported through onScanUpdated. When the loop ends the job is
 * deleted on the scanner, and onPostExecute reports success or failure on the main thread.
 * cancelScan may be called from another thread; it stops the loop through a volatile flag and
 * aborts the request in flight.
 */
package org.calnolin.scan.library.escl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.calnolin.scan.library.escl.exceptions.ScanDestinationException;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.FileHelper;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.support.ScanResult;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

class GetScanResultTask {

    private static final long DELAY_BETWEEN_READS_MS = 2000;

    private final ESCLCommunicator mApi;
    private final ScanService.ScanResultCallback mCallback;
    /**
     * Kept for the delete sent after retrieval; the next URL appends a segment, so
     * ".../ScanJobs/42" polls ".../ScanJobs/42/NextDocument".
     */
    private final HttpUrl mDefaultScanJobUri;
    private final HttpUrl mNextScanJobUrl;
    private final ScanResult mScanResult;
    private final long mScanStartTime;

    private File mScanDestination;
    private Call<ResponseBody> mCurrentNetworkCall;
    /**
     * Volatile because cancelScan writes it from the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean isCancelled;
    /**
     * Set when a page could not be stored; it ends the loop and turns the result into a failure
     * even if earlier pages were saved.
     */
    private boolean mPageLost;
    /**
     * Each instance has its own SimpleDateFormat, which is not thread-safe, and it is used only on
     * the worker thread.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US);

    GetScanResultTask(ESCLCommunicator api, ScanService.ScanResultCallback callback, HttpUrl scanJobUri, File scanDestination) {
        mApi = api;
        mCallback = callback;
        mDefaultScanJobUri = scanJobUri;
        mNextScanJobUrl = scanJobUri.newBuilder().addPathSegment("NextDocument").build();
        mScanResult = new ScanResult();
        mScanDestination = scanDestination;
        mScanStartTime = SystemClock.elapsedRealtime();
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    protected ScanResult doInBackground(Void... voids) {
        // mkdirs returns false when the folder already exists, so this only logs; the real checks
        // run before each page is written.
        if (mScanDestination.mkdirs()) {
            Timber.i("Scan folder created: %s", mScanDestination);
        } else {
            Timber.w("Scan folder could not be created (already exists or security reasons): %s", mScanDestination);
        }

        boolean keepRunning = true;
        while (!isCancelled && keepRunning && !mPageLost) {
            try {
                Timber.i("<mNextScanJobUrl>%s</mNextScanJobUrl>", mNextScanJobUrl);
                mCurrentNetworkCall = mApi.nextDocumentScanJob(mNextScanJobUrl.toString());
                // A synchronous execute blocks the worker; if cancelScan cancels this call,
                // execute throws an IOException and the loop ends.
                Response<ResponseBody> response = mCurrentNetworkCall.execute();

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    processSuccessfulResponse(response);
                } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    Timber.i("Document was not available, starting delay %dms before next try", DELAY_BETWEEN_READS_MS);

                    Thread.sleep(DELAY_BETWEEN_READS_MS);
                } else {
                    Timber.w("Unhandled status code %d returned, stopping retrieving documents.", response.code());
                    keepRunning = false;
                }
            } catch (ScanDestinationException e) {
                Timber.e(e, "Error while accessing the scan destination %s", mScanDestination);
                mPageLost = true;
            } catch (IOException e) {
                Timber.e(e, "Exception when reading document from scanner");
                keepRunning = false;
            } catch (InterruptedException e) {
                Timber.e(e, "Exception while waiting");
                keepRunning = false;
            } catch (RuntimeException e) {
                // The loop goes on after a RuntimeException; the next pass checks the cancel and
                // lost-page flags again.
                Timber.e(e, "The network call was probably canceled");
            }
        }

        // The delete runs on every exit path, including cancellation and a lost page.
        deleteFinishedScanJob();

        return mScanResult;
    }

    /**
     * Each page's Content-Type sets the result type and the file extension, so the result keeps
     * the type of the last page.
     */
    private void processSuccessfulResponse(Response<ResponseBody> response) throws ScanDestinationException {
        final ResponseBody body = response.body();
        final Headers headers = response.headers();
        final DocumentFormat type = getTypeFromHeaders(headers);
        mScanResult.setType(type);

        final File savedFile = getAndSaveFile(body, type);
        if (savedFile != null) {
            // Page updates reach the caller on the main thread, as onPostExecute does.
            new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(savedFile));
        }
    }

    /* Deletes the scan job on the scanner once document retrieval has ended. */
    private void deleteFinishedScanJob() {
        try {
            mApi.cancelScanJob(mDefaultScanJobUri.toString()).execute();
        } catch (IOException e) {
            Timber.e(e, "Could not delete job after finished scan");
        }
    }

    /**
     * Runs on the main thread; a null file is ignored.
     */
    protected void onProgressUpdate(File... values) {
        final File file = values[0];
        if (file == null) {
            return;
        }

        mScanResult.addFile(file);

        mCallback.onScanUpdated(file, mScanResult.getType());
    }

    /**
     * Every page update was posted to the main looper before this runs, so all saved pages are
     * already in the result. A lost page wins over saved pages, and an empty result fails.
     * Duration counts from construction, not from execute.
     */
    protected void onPostExecute(ScanResult scanResult) {
        scanResult.setDuration(SystemClock.elapsedRealtime() - mScanStartTime);

        if (mPageLost) {
            mCallback.onScanFailed(new Throwable("A scanned page could not be saved"));
        } else if (!scanResult.getPaths().isEmpty()) {
            mCallback.onScanFinished(scanResult);
        } else {
            mCallback.onScanFailed(new Throwable("Scan result was empty"));
        }
    }

    /**
     * When the destination check fails the body is closed before rethrowing, so the response is
     * not left open; a failed write marks the page lost and returns null.
     */
    private File getAndSaveFile(ResponseBody body, DocumentFormat type)
            throws ScanDestinationException {
        try {
            ensureScanDestinationExistsAndIsAccessible(mScanDestination);
        } catch (ScanDestinationException e) {
            body.close();
            throw e;
        }

        final String currentTime = formatter.format(new Date());
        // The number is the folder's entry count plus one, so with two files already there the
        // name ends in "(3)" before the extension.
        final String scanNumber = "(" + (mScanDestination.listFiles().length + 1) +")";
        final String fileName = currentTime + scanNumber;
        final File storedFile = new File(mScanDestination, fileName + type.getFileExtension());
        try {
            FileHelper.writeResponseBodyToDisk(body, storedFile);
            Timber.i("Finished processing and saving file");
            return storedFile;
        } catch (Exception e) {
            Timber.e(e, "Writing scanned file to disk failed: ");
            mPageLost = true;
        }

        return null;
    }

    private void ensureScanDestinationExistsAndIsAccessible(File scanDestination)
            throws ScanDestinationException {
        if (!scanDestination.exists() && !scanDestination.mkdirs()) {
            throw new ScanDestinationException(
                    String.format("The scan destination could not be created %s", scanDestination));
        }

        if (!scanDestination.canWrite()) {
            throw new ScanDestinationException("Scan destination is not writable");
        }

        if (!scanDestination.canRead()) {
            throw new ScanDestinationException("Scan destination is not readable");
        }
    }

    private DocumentFormat getTypeFromHeaders(Headers headers) {
        return DocumentFormat.parseFromMimeType(headers.get("Content-Type"));
    }

    /**
     * The flag is set before the call is cancelled, so a worker woken by the aborted request
     * already sees it when the loop condition is checked.
     */
    public void cancelScan() {
        setCancelled(true);

        if (mCurrentNetworkCall != null && !mCurrentNetworkCall.isCanceled()) {
            mCurrentNetworkCall.cancel();
        }
    }

    /**
     * Each execute creates its own single-thread executor; calling shutdown right after submitting
     * lets that thread finish the task and then end.
     */
    public void execute(final Void... voids) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ScanResult scanResult = doInBackground(voids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(scanResult);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
