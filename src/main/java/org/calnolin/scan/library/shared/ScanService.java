/*
 * Declares the contract a scanner backend implements: capabilities and status are fetched through
 * single-success callbacks, and a job is created from settings plus capabilities. The location
 * passed to onScanJobCreated is then the key for fetching that job's results or cancelling it.
 */
package org.calnolin.scan.library.shared;

import java.io.File;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.support.ScanResult;

public interface ScanService {
    interface CreateScanJobCallback {
        void onScanJobCreated(String jobLocation);
        void onAuthenticationRequired(Throwable error);
        void onCreateScanJobFailed(Throwable error);
    }

    interface ScanResultCallback {
        void onScanUpdated(File file, DocumentFormat lastScannedPageFileFormat);
        void onScanFinished(ScanResult scanResult);
        void onScanFailed(Throwable error);
    }

    void getScannerCapabilities(Action1<ScannerInformation> onSuccess);
    void getScannerStatus(Action1<ScannerStatus> onSuccess);
    void createScanJob(ScanSettings settings, ScannerInformation scannerInformation, CreateScanJobCallback callback);
    /**
     * Takes the location reported through CreateScanJobCallback.onScanJobCreated and writes
     * received files into outputDirectory.
     */
    void getScanResult(String location, File outputDirectory, ScanResultCallback callback);
    void cancelJob(String location);
    void cancelCalls();
}
