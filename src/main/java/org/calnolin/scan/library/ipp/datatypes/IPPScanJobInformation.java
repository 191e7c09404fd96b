/*
 * Identifying details of one scan job, its URIs, its originating user and its current
 * IPPJobStatus.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPScanJobInformation {

    // For the job
    public String JobName;
    public String JobUUID;
    public int JobId;
    public String JobURI;
    public String JobPrinterURI;
    public String JobOriginatingUserName;
    public IPPJobStatus JobStatus;

}
