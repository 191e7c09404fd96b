/*
 * Scanner states, with a case-insensitive parser from state text.
 */
package org.calnolin.scan.library.shared.models;

public enum ScannerState {
    OTHER,
    UNKNOWN,
    IDLE,
    PROCESSING,
    STOPPED,
    TESTING,
    DOWN,
    AUTHENTICATION_REQUIRED;

    /**
     * Returns the first state whose name matches ignoring case; null or unrecognised text, such as
     * "busy", gives UNKNOWN.
     */
    public static ScannerState parseString(String stateString) {

        for (ScannerState scannerState : ScannerState.values()) {
            if (scannerState.name().equalsIgnoreCase(stateString)) {
                return scannerState;
            }
        }

        return UNKNOWN;
    }
}
