/*
 * Copies a minimum, maximum, default and step from an escl range into immutable fields, and shifts
 * values between that range and a zero-based one starting at min.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation.values;

public abstract class RangeAndStepOfInt {
    private final int min;
    private final int max;
    private final int normal;
    private final int step;

    /**
     * Constructor
     *
     * @param rasoi Range and Step
     */
    public RangeAndStepOfInt(final org.calnolin.scan.library.escl.models.RangeAndStepOfInt rasoi) {
        this.min = rasoi.Min;
        this.max = rasoi.Max;
        this.normal = rasoi.Normal;
        this.step = rasoi.Step;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getNormal() {
        return normal;
    }

    public int getStep() {
        return step;
    }

    public int getNormalizedMax() {
        return max - min;
    }

    public int getNormalizedCenter() {
        // max - getNormalizedMax() is min, so this is normal - min: min 10, max 110, normal 60
        // gives 50, and getScaledValue(50) adds min back to give 60.
        return normal - (max - getNormalizedMax());
    }

    public int getScaledValue(final int value) {
        return value + (max - getNormalizedMax());
    }
}
