/*
 * Holds the input capabilities of the platen source.
 */
package org.calnolin.scan.library.escl.models;

public class Platen {
    public InputSourceCaps PlatenInputCaps;
}
