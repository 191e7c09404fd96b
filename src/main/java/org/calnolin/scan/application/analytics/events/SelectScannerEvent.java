/*
 * Event recording which scanner the user picked. It sends the make and model, all of the scanner's
 * service type names, and the protocol version.
 */
package org.calnolin.scan.application.analytics.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.annimon.stream.Stream;

import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class SelectScannerEvent extends Event {

    public SelectScannerEvent(Scanner scanner) {

        super();

        Bundle bundle = getBundle();

        // Missing scanner information gives a null value instead of throwing.
        bundle.putString("makeAndModel", scanner.getScannerInformation() != null ? scanner.getScannerInformation().getMakeAndModel() : null);
        // The service type names are joined with commas in the order the scanner returns them.
        bundle.putString("protocolType", TextUtils.join(",", Stream.of(scanner.getServiceTypes()).map((it) -> it.name()).toList()));
        // Unlike ScanEvent, a null version object is sent as the text null rather than a null
        // value.
        bundle.putString("protocolVersion", String.valueOf(scanner.getProtocolVersion()));

    }

    @Override
    public String getName() {
        return "select_scanner";
    }
}
