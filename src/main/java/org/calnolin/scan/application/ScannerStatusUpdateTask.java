/*
 * Polls a ScanService for the scanner status every five seconds on the handler's thread and passes
 * each result to the listener, with null when the status could not be read. startUpdates runs the
 * first check at once, and each run posts the next one, so the chain keeps going until stopUpdates
 * removes the pending run.
 */
package org.calnolin.scan.application;

import android.os.Handler;

import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.models.ScannerStatus;

import timber.log.Timber;

public class ScannerStatusUpdateTask {
    public interface ScannerStatusListener {
        void onScannerStatusUpdated(ScannerStatus status);
    }

    private final Handler mHandler;
    private final Runnable mStatusChecker;
    private final ScanService mService;
    private static final long FREQUENCY = 5000L;
    private final ScannerStatusListener mListener;

    public ScannerStatusUpdateTask(ScanService service, ScannerStatusListener listener) {
        mListener = listener;
        mService = service;

        // new Handler() binds to the looper of the constructing thread, so the task must be built
        // on a thread that has one.
        mHandler = new Handler();

        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                checkStatus();
                mHandler.postDelayed(mStatusChecker, FREQUENCY);
            }
        };
    }

    private void checkStatus() {
        mService.getScannerStatus(status -> {
            if(status != null) {
                mListener.onScannerStatusUpdated(status);
            } else {
                Timber.e("Scanner status failed");
                mListener.onScannerStatusUpdated(null);
            }
        });
    }

    public void startUpdates() {
        // A second call starts a second chain, but removeCallbacks in stopUpdates clears every
        // pending post of this runnable.
        mStatusChecker.run();
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }
}
