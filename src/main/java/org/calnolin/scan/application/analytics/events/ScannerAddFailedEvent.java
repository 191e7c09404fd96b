/*
 * Event for a failed manual scanner add, recording the saving state and the scanner as their
 * toString text. Both arguments are dereferenced, so neither may be null.
 */
package org.calnolin.scan.application.analytics.events;

import android.os.Bundle;

import org.calnolin.scan.application.helpers.AddScannerSavingState;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class ScannerAddFailedEvent extends Event {
    public ScannerAddFailedEvent(AddScannerSavingState state, Scanner scanner) {
        super();
        Bundle bundle = getBundle();
        bundle.putString("saving_result", state.toString());
        bundle.putString("scanner", scanner.toString());
    }

    @Override
    public String getName() {
        return "scanner_add_manually_failed";
    }
}
