/*
 * Runs one scan job: it checks the scanner's status, creates the job through ScanService, fetches
 * the results into a destination file, and reports progress, completion, authentication requests
 * and failures to actions the caller supplies. Callers register actions with the chained setters
 * and then call startScan, since each callback reads its action when it fires and skips it if
 * unset. The inner ScanJobLifecycleHandler receives both job-creation and result callbacks from
 * ScanService and forwards them. The fields canceled, scanJobUri and mConvertImageToPDFTask are
 * shared between cancelScanJob and those callbacks, so a cancel that arrives before or after the
 * job exists still reaches the service.
 */
package org.calnolin.scan.library.escl;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.File;
import java.util.Formatter;

import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.java8.Action3;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.support.ScanResult;

import timber.log.Timber;

public class ScanJobHandler {
    private final ScanService scanService;
    private final ScannerInformation scannerInformation;
    private final ScanSettings scanSettings;
    /**
     * One instance serves both createScanJob and getScanResult, so every service callback for this
     * job comes back through it.
     */
    private ScanService.CreateScanJobCallback createScanJobCallbackHandler;
    /**
     * Set by cancelScanJob and read in onScanJobCreated, so a job created after the user canceled
     * is cancelled as soon as its URI arrives.
     */
    private boolean canceled;
    /**
     * Null until onScanJobCreated runs; cancelScanJob can only send a cancel request once this is
     * set.
     */
    private String scanJobUri;
    private File destination;

    private Action3<File, DocumentFormat, Integer> scanJobUpdatedAction;
    private Action1<ScanResult> scanJobFinishedAction;
    private Action1<String> scanJobRequiresAuthenticationAction;
    private Action1<Throwable> scanJobFailedAction;
    private ConvertImageToPDFTask mConvertImageToPDFTask;
    /**
     * Incremented before each update action call, so the first result file is reported with 1, the
     * second with 2, and so on.
     */
    private int documentCount = 0;

    public ScanJobHandler(ScanService scanService, ScanSettings scanSettings, ScannerInformation scannerInformation,
                          final File destination) {
        this.scanService = scanService;
        this.scanSettings = scanSettings;
        this.scannerInformation = scannerInformation;
        this.createScanJobCallbackHandler = new ScanJobLifecycleHandler();
        this.destination = destination;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ScanJobHandler(...).scanFinished(a).scanFailed(b).startScan().
     */
    public ScanJobHandler scanJobUpdated(Action3<File, DocumentFormat, Integer> action) {
        this.scanJobUpdatedAction = action;
        return this;
    }

    public ScanJobHandler scanFinished(Action1<ScanResult> action) {
        this.scanJobFinishedAction = action;
        return this;
    }

    public ScanJobHandler scanRequiresAuthentication(Action1<String> action) {
        this.scanJobRequiresAuthenticationAction = action;
        return this;
    }

    public ScanJobHandler scanFailed(Action1<Throwable> action) {
        this.scanJobFailedAction = action;
        return this;
    }

    /**
     * Asynchronous: the job is created only if the scanner is IDLE and, for ADF input, the feeder
     * reports LOADED; a null status or any other state goes to onCreateScanJobFailed, which calls
     * the failure action.
     */
    public ScanJobHandler startScan() {
        scanService.getScannerStatus(
                scannerStatus -> {
                    String errorString;
                    if (scannerStatus == null) {
                        createScanJobCallbackHandler.onCreateScanJobFailed(new Throwable("Could not get scanner status"));
                    } else {
                        if (scannerStatus.getScannerState() != ScannerState.IDLE ||
                                (scanSettings.getInputSource() == InputSource.Adf && scannerStatus.getAdfState() != ScannerStatus.AdfState.LOADED)) {
                            StringBuilder sb = new StringBuilder();
                            Formatter formatter = new Formatter(sb);
                            // The message lists the scanner state, the state reasons joined with
                            // ", ", and the ADF state.
                            errorString = formatter.format("Scanner is in %s state and it is not possible to execute scanning. State reasons: %s. ADF state: %s.",
                                    scannerStatus.getScannerState().name(), TextUtils.join(", ",
                                            Stream.of(scannerStatus.getStateReasons()).map(reason -> reason.name()).collect(Collectors.toList())),
                                    scannerStatus.getAdfState().name()).toString();
                            createScanJobCallbackHandler.onCreateScanJobFailed(new Throwable(errorString));
                        } else {
                            scanService.createScanJob(scanSettings, scannerInformation, createScanJobCallbackHandler);
                        }
                    }
                });
        return this;
    }

    /**
     * If the job URI is not known yet, only the flag is set and onScanJobCreated sends the cancel
     * later; otherwise the cancel is sent now and any running PDF conversion is flagged as
     * cancelled.
     */
    public void cancelScanJob() {
        canceled = true;
        if (scanJobUri != null) {
            Timber.i("Scan job was canceled");
            scanService.cancelJob(scanJobUri);
            // Read into a local because the conversion callbacks set the field to null, which
            // could happen between the null check and the call.
            ConvertImageToPDFTask convertTask = mConvertImageToPDFTask;
            if (convertTask != null) {
                convertTask.setCancelled(true);
            }
        } else {
            Timber.w("Scan job marked as canceled, can't send delete scan job, no URL yet.");
        }
    }

    private class ScanJobLifecycleHandler implements ScanService.CreateScanJobCallback, ScanService.ScanResultCallback {
        @Override
        public void onScanJobCreated(String scanJobUri) {
            // Stored before the canceled check so that cancelJob, here or in a later
            // cancelScanJob, has the URI to send.
            ScanJobHandler.this.scanJobUri = scanJobUri;
            if (canceled) {
                Timber.w("Scan job was canceled before it was created. Sending delete request.");
                scanService.cancelJob(ScanJobHandler.this.scanJobUri);
                return;
            }
            // Passing this routes onScanUpdated, onScanFinished and onScanFailed back to this
            // handler.
            scanService.getScanResult(ScanJobHandler.this.scanJobUri, destination, this);
        }

        @Override
        public void onAuthenticationRequired(Throwable reason) {
            if (scanJobRequiresAuthenticationAction != null) {
                // The action always receives an empty string; the reason is not passed on.
                scanJobRequiresAuthenticationAction.call("");
            }
        }

        @Override
        public void onCreateScanJobFailed(Throwable reason) {
            if (scanJobFailedAction != null) {
                scanJobFailedAction.call(reason);
            }
        }

        @Override
        public void onScanUpdated(File resultPath, DocumentFormat fileType) {
            documentCount++;
            if (scanJobUpdatedAction != null) {
                scanJobUpdatedAction.call(resultPath, fileType, documentCount);
            }
        }

        @Override
        public void onScanFinished(ScanResult scanResult) {
            // PDF conversion runs only when combine-to-single-document is available and explicitly
            // false; a null setting skips it. With conversion, the finished action fires only
            // after onConvertFinished, and a canceled conversion never calls it.
            if (scanSettings.isCombineToSingleDocument() != null &&
                    scanSettings.isCombineToSingleDocumentAvailable() &&
                    !scanSettings.isCombineToSingleDocument()) {
                mConvertImageToPDFTask = new ConvertImageToPDFTask(scanSettings, new ConvertImageToPDFCallback() {
                    @Override
                    public void onConvertFinished() {
                        if (scanJobFinishedAction != null) {
                            scanJobFinishedAction.call(scanResult);
                        }
                        // Cleared so that a later cancelScanJob does not flag a task that has
                        // already finished.
                        mConvertImageToPDFTask = null;
                    }

                    @Override
                    public void onConvertCanceled() {
                        mConvertImageToPDFTask = null;
                    }
                });
                mConvertImageToPDFTask.execute(scanResult);
            } else {
                if (scanJobFinishedAction != null) {
                    scanJobFinishedAction.call(scanResult);
                }
            }
        }

        @Override
        public void onScanFailed(Throwable reason) {
            if (scanJobFailedAction != null) {
                scanJobFailedAction.call(reason);
            }
        }
    }
}
