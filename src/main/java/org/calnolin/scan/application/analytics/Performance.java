/*
 * Times the wait for the first scanner discovery with one Firebase Performance trace kept in a
 * static field. A start call begins a new trace and stores it. A stop call ends the stored trace
 * and clears it, and a stop with no stored trace does nothing.
 */
package org.calnolin.scan.application.analytics;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class Performance {
    private static final String FIRST_SCANNER_DISCOVERY_KEY = "FIRST_SCANNER_DISCOVERY_KEY";

    // Trace started by the last start call, stopped by the next stop call
    private static Trace sFirstScannerDiscoveryTrace;

    public static void firstScannerDiscovery(boolean isStart) {
        if (isStart) {
            Trace trace = FirebasePerformance.getInstance().newTrace(FIRST_SCANNER_DISCOVERY_KEY);
            trace.start();
            sFirstScannerDiscoveryTrace = trace;
        } else if (sFirstScannerDiscoveryTrace != null) {
            sFirstScannerDiscoveryTrace.stop();
            // Clearing the field makes a repeated stop call a no-op.
            sFirstScannerDiscoveryTrace = null;
        }
    }
}
