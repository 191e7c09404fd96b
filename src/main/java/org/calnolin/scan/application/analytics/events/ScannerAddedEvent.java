/*
 * Event for a scanner added manually, recording its make and model. The scanner information must
 * be non-null because it is dereferenced.
 */
package org.calnolin.scan.application.analytics.events;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;

public class ScannerAddedEvent extends Event {
    public ScannerAddedEvent(ScannerInformation scannerInformation) {
        super();
        getBundle().putString("model", scannerInformation.getMakeAndModel());
    }

    @Override
    public String getName() {
        return "scanner_added_manually";
    }
}
