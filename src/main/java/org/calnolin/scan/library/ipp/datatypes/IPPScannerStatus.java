/*
 * Status fields of a device; IPPScannerInformation maps DeviceState 3, 4 and 5 to idle, processing
 * and stopped.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.util.List;

public class IPPScannerStatus {

    public int DeviceState;
    public String DeviceStateMessage;
    public Boolean DeviceIsAcceptingJobs;
    public List <String> DeviceStateReasons;
    public int DeviceQueuedJobCount;

}
