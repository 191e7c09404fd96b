/*
 * Image details of a job: identifiers, actual size strings and bytes per line.
 */
package org.calnolin.scan.library.escl.models;

public class ScanImageInfo {
    public String JobUri;
    public String JobUuid;
    public String ActualWidth;
    public String ActualHeight;

    public int ActualBytesPerLine;
}
