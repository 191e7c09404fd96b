/*
 * Checked exception that carries only a message, with no cause and no extra fields.
 */
package org.calnolin.scan.library.escl.exceptions;

public class ScanDestinationException extends Exception {

    public ScanDestinationException(String message) {
        super(message);
    }

}
