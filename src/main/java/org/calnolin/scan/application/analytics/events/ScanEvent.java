/*
 * Turns one scan step into a flat Firebase parameter bundle. The constructor writes the type, the
 * counters, the scanner identity, the protocol, the failure text and the sharing values, then the
 * result details, then the scan settings. Each optional group is skipped when its source object is
 * null. Enum values are sent by their names.
 */
package org.calnolin.scan.application.analytics.events;

import android.os.Bundle;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;
import org.calnolin.scan.library.shared.helpers.ObjectHelpers;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanIntent;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ScanResult;
import org.calnolin.scan.library.shared.support.ServiceType;

public class ScanEvent extends Event {

    private static final String EVENT_NAME = "ScanEvent";

    public ScanEvent(int currentScanCount, int totalScanCount, Type type, Scanner scanner, ServiceType serviceType, ScanSettings settings, String failReason, ScanResult scannerResult, boolean isPickerMode, int numberOfSelectedItems) {
        super();

        Bundle bundle = getBundle();
        // A null type is stored as a null string value rather than leaving the key out.
        bundle.putString("type", ObjectHelpers.nullOrValue(type, (it -> it.name())));
        bundle.putInt("currentScanCount", currentScanCount);
        bundle.putInt("totalScanCount", totalScanCount);
        // Without a scanner, the makeAndModel, manufacturer and protocolVersion keys are absent.
        if (scanner != null) {
            bundle.putString("makeAndModel", ObjectHelpers.nullOrValue(scanner.getScannerInformation(), (it -> it.getMakeAndModel())));
            bundle.putString("manufacturer", scanner.getManufacturer());
            bundle.putString("protocolVersion", ObjectHelpers.nullOrValue(scanner.getProtocolVersion(), (it -> String.valueOf(it))));
        }
        bundle.putString("protocolType", ObjectHelpers.nullOrValue(serviceType, (it -> it.name())));
        // Events built by the builder carry an empty string here unless their type is SCAN_FAILED.
        bundle.putString("failReason", failReason);
        bundle.putBoolean("sharingBackToCaller", isPickerMode);
        // -1 unless the builder kept a selection count for a SCAN_SHARE_RESULT event.
        bundle.putInt("filesShared", numberOfSelectedItems);

        // Through the builder, a result is present only for SCAN_SUCCESSFUL events.
        if (scannerResult != null) {
            bundle.putInt("filesRetrieved", scannerResult.getPaths().size());
            // This key can be overwritten below: the settings are written afterwards, so a file
            // format in the settings replaces the result's type.
            bundle.putString("documentFormat", ObjectHelpers.nullOrValue(scannerResult.getType(), (it -> it.name())));
            // The duration is sent as English words from Joda's default period format, not as a
            // number.
            bundle.putString("duration", PeriodFormat.getDefault().print(new Period(scannerResult.getDuration())));
        }

        writeSettingsToBundle(settings, bundle);
    }

    /**
     * Each setting is written by its own helper, and that helper skips its keys when the value is
     * null.
     */
    private void writeSettingsToBundle(ScanSettings settings, Bundle bundle) {
        if (settings == null) {
            return;
        }

        writeScanInputSourceLog(bundle, settings.getInputSource());
        writeScanColorLog(bundle, settings.getScanColorMode());
        writeScanDuplexLog(bundle, settings.isDuplex());
        writeScanPageSizeLog(bundle, settings.getPageSize());
        writeScanIntentLog(bundle, settings.getIntent());
        writeScanDocumentFormatLog(bundle, settings.getFileFormat());
        writeScanResolutionLog(bundle, settings.getResolution());
    }

    private void writeScanInputSourceLog(Bundle bundle, InputSource source) {
        if (source == null) {
            return;
        }

        bundle.putString("inputSource", source.name());
    }

    private void writeScanColorLog(Bundle bundle, ScanColorMode scanColorMode) {
        if (scanColorMode == null) {
            return;
        }

        bundle.putString("colorCode", scanColorMode.getCode());
    }

    /**
     * Takes a Boolean so a missing duplex value leaves the key out instead of sending false.
     */
    private void writeScanDuplexLog(Bundle bundle, Boolean isDuplex) {
        if (isDuplex == null) {
            return;
        }

        bundle.putBoolean("duplex", isDuplex);
    }

    private void writeScanPageSizeLog(Bundle bundle, PageSize pageSize) {
        if (pageSize == null) {
            return;
        }

        bundle.putString("pageSizeName", pageSize.getName());
        bundle.putString("pageSizeUnit", pageSize.getUnit().name());
        bundle.putDouble("pageSizeWidth", pageSize.getWidth());
        // Width and height are sent as raw numbers; pageSizeUnit tells how to read them.
        bundle.putDouble("pageSizeHeight", pageSize.getHeight());
    }

    private void writeScanIntentLog(Bundle bundle, ScanIntent scanIntent) {
        if (scanIntent == null) {
            return;
        }

        bundle.putString("scanIntent", scanIntent.name());
    }

    private void writeScanDocumentFormatLog(Bundle bundle, DocumentFormat documentFormat) {
        if (documentFormat == null) {
            return;
        }

        bundle.putString("documentFormat", documentFormat.name());
    }

    private void writeScanResolutionLog(Bundle bundle, ScanResolution scanResolution) {
        if (scanResolution == null) {
            return;
        }

        bundle.putInt("resolutionX", scanResolution.getX());
        bundle.putInt("resolutionY", scanResolution.getY());
    }

    @Override
    public String getName() {
        return EVENT_NAME;
    }

    /**
     * The constant's name is sent as the type parameter. Only SCAN_FAILED keeps a fail reason,
     * only SCAN_SUCCESSFUL keeps a result, and only SCAN_SHARE_RESULT keeps the sharing values.
     */
    public enum Type {
        SCAN_ATTEMP,
        SCAN_CANCEL_SCANNER_DETAIL,
        SCAN_CANCEL_SCAN_RESULT,
        SCAN_FAILED,
        SCAN_SUCCESSFUL,
        SCAN_SHARE_RESULT,
    }

}
