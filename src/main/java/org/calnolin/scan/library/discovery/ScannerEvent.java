/*
 * Pairs a possibly null Scanner with the rxbonjour event it came from, so receivers can
 * distinguish additions from removals.
 */
package org.calnolin.scan.library.discovery;

import de.mannodermaus.rxbonjour.BonjourEvent;

import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class ScannerEvent {
    private final Scanner scanner;
    private final BonjourEvent type;

    public ScannerEvent(Scanner scanner, BonjourEvent type) {
        this.scanner = scanner;
        this.type = type;
    }

    public Scanner getScanner() {
        return scanner;
    }

    public BonjourEvent getType() {
        return type;
    }
}
