/*
 * Describes the allowed compression range and step, which the parent constructor takes over from
 * an eSCL range object, and adds two fixed compression choices, automatic and manual. Both
 * Compression objects are created once per instance, so every getter returns the same two objects
 * on each call.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.Arrays;
import java.util.List;

import org.calnolin.scan.library.shared.models.ScannerInformation.values.RangeAndStepOfInt;
import org.calnolin.scan.library.shared.models.common.compression.Compression;
import org.calnolin.scan.library.shared.models.common.compression.CompressionType;

public class CompressionFactor extends RangeAndStepOfInt {
    private final Compression autoCompression = new Compression(CompressionType.Auto);
    private final Compression manualCompression = new Compression(CompressionType.Manual);

    public CompressionFactor(org.calnolin.scan.library.escl.models.RangeAndStepOfInt rangeAndStepOfInt) {
        super(rangeAndStepOfInt);
    }

    /**
     * Builds a new fixed-size list on each call, automatic first and manual second; it cannot grow
     * or shrink, but its elements are the shared instances.
     */
    public List<Compression> getCompressions() {
        return Arrays.asList(autoCompression, manualCompression);
    }

    public Compression getAutoCompression() {
        return autoCompression;
    }

    public Compression getManualCompression() {
        return manualCompression;
    }
}
