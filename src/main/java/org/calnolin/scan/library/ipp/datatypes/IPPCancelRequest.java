package org.calnolin.scan.library.ipp.datatypes;

/**
 * Holds the values needed to cancel a single job.
 */
public class IPPCancelRequest {

    // The ID of the job to cancel
    public int JobId;

    // The name of the user making the cancellation request.
    public String RequestingUserName;
}
