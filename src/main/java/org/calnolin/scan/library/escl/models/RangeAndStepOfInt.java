package org.calnolin.scan.library.escl.models;

public class RangeAndStepOfInt {
    public int Min;
    public int Max;
    public int Normal;
    public int Step;

    /**
     * Shifts the range so that it starts at zero, giving a uniform representation for any [Min..Max] range.
     *
     * @return maximum normalizedMax value
     */
    public int getNormalizedMax() {
        return Max - Min;
    }

    /**
     * Equals Normal - Min. For example, Min -100, Max 100, Normal 0 gives center 100 of a
     * normalized max of 200.
     */
    public int getNormalizedCenter() {
        return Normal - (Max - getNormalizedMax());
    }

    /**
     * This method is used if normalizedMax() is used
     *
     * @param progress old progress
     * @return new progress
     */
    public int getScaledValue(int progress) {
        // Adds Min back. With Min -100, a progress of 150 gives 50.
        return progress + (Max - getNormalizedMax());
    }

}
