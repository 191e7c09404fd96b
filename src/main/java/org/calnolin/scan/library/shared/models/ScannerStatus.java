/*
 * Holds one reading of a scanner's condition: its overall state, the feeder's state, the reasons
 * given for that state, the protocol version and the list of jobs. Fields are filled by setters
 * and returned as stored. Equality and hashing look only at the overall state, so two readings
 * that differ in any other field count as equal.
 */
package org.calnolin.scan.library.shared.models;

import java.util.List;

public class ScannerStatus {
    private ScannerState scannerState;
    private AdfState adfState;
    /**
     * Kept as the list given to setStateReasons, without copying; it can hold several reasons at
     * once, or be null if never set.
     */
    private List<StateReason> stateReasons;
    private Version version;
    private List<JobInfo> jobs;

    public ScannerState getScannerState() {
        return scannerState;
    }

    public void setScannerState(ScannerState scannerState) {
        this.scannerState = scannerState;
    }

    public AdfState getAdfState() {
        return adfState;
    }

    public void setAdfState(AdfState adfState) {
        this.adfState = adfState;
    }

    public List<StateReason> getStateReasons() {
        return stateReasons;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setStateReasons(List<StateReason> stateReasons) {
        this.stateReasons = stateReasons;
    }

    public List<JobInfo> getJobs() {
        return jobs;
    }

    public void setJobs(List<JobInfo> jobs) {
        this.jobs = jobs;
    }

    /**
     * Compares only scannerState, ignoring feeder state, reasons, version and jobs. A null
     * scannerState on this object throws NullPointerException rather than returning false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScannerStatus that = (ScannerStatus) o;

        return scannerState.equals(that.scannerState);

    }

    /**
     * Built from the scanner state alone, as equals compares. Throws NullPointerException if the
     * scanner state is null.
     */
    @Override
    public int hashCode() {
        return scannerState.hashCode();
    }

    /**
     * Conditions the document feeder can report, ranging from empty or loaded to jams, misfeeds
     * and tray faults.
     */
    public enum AdfState {
        EMPTY,
        JAM,
        LOADED,
        MISPICK,
        PROCESSING,
        HATCH_OPEN,
        DUPLEX_PAGE_TOO_SHORT,
        DUPLEX_PAGE_TOO_LONG,
        MULTIPICK_DETECTED,
        INPUT_TRAY_FAILED,
        INPUT_TRAY_OVERLOADED
    }

    /**
     * Reasons attached to the scanner state. Besides scanner faults, the set includes print-device
     * items such as toner and fuser, plus None and Unknown entries.
     */
    public enum StateReason {
        AttentionRequired,
        AuthenticationRequired,
        Calibrating,
        CleanerLifeAlmostOver,
        CleanerLifeOver,
        ConnectingToDevice,
        CoverClosed,
        CoverOpen,
        Deactivated,
        DeveloperEmpty,
        DeveloperLow,
        DoorOpen,
        FuserOverTemp,
        FuserUnderTemp,
        HoldNewJobs,
        InputCannotFeedSizeSelected,
        InputManualInputRequest,
        InputMediaChangeRequest,
        InputTrayEmpty,
        InputTrayMissing,
        InputTrayPositionFailure,
        InterpreterResourceUnavailable,
        InterlockClosed,
        InterlockOpen,
        InternalStorageFull,
        LampError,
        LampWarming,
        MarkerFailure,
        MarkerSupplyEmpty,
        MarkerSupplyLow,
        MarkerWasteAlmostFull,
        MarkerWasteFull,
        MediaEmpty,
        MediaJam,
        MediaLow,
        MediaNeeded,
        MovingToPaused,
        MultipleFeedError,
        None,
        OpcLifeOver,
        OpcNearEol,
        Other,
        OutputAreaAlmostFull,
        OutputAreaFull,
        OutputTrayMissing,
        Paused,
        Shutdown,
        SpoolAreaFull,
        StorageAlmostFull,
        StorageFull,
        Stopping,
        StoppedPartly,
        TimedOut,
        TonerEmpty,
        TonerLow,

        Unknown
    }
}
