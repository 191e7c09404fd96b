/*
 * Gathers scan context step by step and creates a ScanEvent on each build call. Analytics keeps
 * one shared instance, so values set once carry over into every later event until they are
 * overwritten. Before each event is built, build clears the fields that belong to other event
 * types. Each build also raises a running event counter.
 */
package org.calnolin.scan.application.analytics.events;

import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ScanResult;
import org.calnolin.scan.library.shared.support.ServiceType;

public class ScanAttemptEventBuilder {
    private ScanEvent.Type type;
    private Scanner scanner;
    private ScanSettings scanSettings;
    private String failReason;
    private ScanResult scanResult;
    private ServiceType serviceType;
    /**
     * Starts at 1 and is increased before use, so the first build reports 2 and the second reports
     * 3.
     */
    private int currentScanEventCount = 1;
    private int totalScanCount;
    private boolean isPickerMode = false;
    /**
     * -1 is the value sent when no selection count applies.
     */
    private int numberOfSelectedItems = -1;

    public ScanAttemptEventBuilder() {
        failReason = "";
    }

    public ScanAttemptEventBuilder setTotalScanCount(int totalScanCount) {
        this.totalScanCount = totalScanCount;
        return this;
    }

    public ScanAttemptEventBuilder setType(ScanEvent.Type type) {
        this.type = type;
        return this;
    }

    public ScanAttemptEventBuilder setScanner(Scanner scanner) {
        this.scanner = scanner;
        return this;
    }

    public ScanAttemptEventBuilder setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public ScanAttemptEventBuilder setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
        return this;
    }

    public ScanAttemptEventBuilder setFailReason(String failReason) {
        this.failReason = failReason;
        return this;
    }

    public ScanAttemptEventBuilder setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
        return this;
    }

    public ScanAttemptEventBuilder setIsPickerMode(boolean isPickerMode) {
        this.isPickerMode = isPickerMode;

        return this;
    }

    public ScanAttemptEventBuilder setNumberOfSelectedItems(int numberOfSelectedItems) {
        this.numberOfSelectedItems = numberOfSelectedItems;

        return this;
    }


    /**
     * The clearing changes the builder's own fields, not just this event's values. A fail reason
     * set before a SCAN_SUCCESSFUL build is therefore gone for a later SCAN_FAILED build unless it
     * is set again.
     */
    public ScanEvent build() {
        // Clear values that only belong to other event types
        if (type != ScanEvent.Type.SCAN_FAILED) {
            failReason = "";
        }
        if (type != ScanEvent.Type.SCAN_SUCCESSFUL) {
            scanResult = null;
        }
        if (type != ScanEvent.Type.SCAN_SHARE_RESULT) {
            isPickerMode = false;
            numberOfSelectedItems = -1;
        }

        return new ScanEvent(++currentScanEventCount, totalScanCount, type, scanner, serviceType, scanSettings, failReason, scanResult, isPickerMode, numberOfSelectedItems);
    }
}
