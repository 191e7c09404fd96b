/*
 * Holds the feeder section of the capabilities: justification, separate simplex and duplex input
 * caps, option texts and feeder capacity.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

public class Adf {

    public Justification Justification;

    public InputSourceCaps AdfSimplexInputCaps;
    public InputSourceCaps AdfDuplexInputCaps;

    public List<AdfOption> AdfOptions;

    /**
     * This is a primitive int, so it stays 0 when the element is absent.
     */
    public int FeederCapacity;
}
