/*
 * Adjusts parsed scanner information for Epson scanners that have no scan certification value. For
 * each input source that is present (platen, camera, feeder simplex and feeder duplex), the
 * content types are replaced by a single Photo entry. The passed object is changed in place and
 * the same reference is returned, so callers can use the result or ignore it.
 */
package org.calnolin.scan.library.escl.exceptions;

import java.util.Collections;

import org.calnolin.scan.library.shared.models.ScannerInformation.AdfInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.scanner.Manufacturer;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class EpsonContentTypeException {

    /**
     * For Epson scanners without Calnolin scan certification, limits every input source to the Photo content type.
     */
    public static ScannerInformation apply(Scanner scanner, ScannerInformation scannerInformation) {

        // A null scanner skips all changes. Recognizing Epson from either the manufacturer string
        // or the make-and-model string is enough.
        if (scanner != null
                && (Manufacturer.recognize(scanner.getManufacturer()) == Manufacturer.Epson || Manufacturer.recognize(scanner.getMakeAndModel()) == Manufacturer.Epson)) {

            // Only scanners with no Calnolin scan certification value are changed. On this path
            // scannerInformation must be non-null.
            if (scanner.getCalnolinCertifiedScan() == null) {
                updateContentType(scannerInformation.getPlaten());

                updateContentType(scannerInformation.getCamera());

                // The feeder object is checked first because both the simplex and duplex lookups
                // go through it.
                AdfInformation adf = scannerInformation.getAdf();
                if (adf != null) {
                    updateContentType(adf.getSimplex());

                    updateContentType(adf.getDuplex());
                }
            }
        }
        return scannerInformation;
    }

    private static void updateContentType(InputInformation inputInformation) {
        if (inputInformation == null) {
            return;
        }
        // The replacement list is immutable, so later code cannot add content types to it.
        inputInformation.setContentTypes(Collections.singletonList(ContentType.Photo));
    }
}
