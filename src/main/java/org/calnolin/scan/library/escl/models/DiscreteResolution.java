/*
 * One supported resolution pair, with primitive ints that default to zero when absent.
 */
package org.calnolin.scan.library.escl.models;

public class DiscreteResolution {

    public int XResolution;
    public int YResolution;
}
