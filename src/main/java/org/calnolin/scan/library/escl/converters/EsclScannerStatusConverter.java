/*
 * Maps a parsed eSCL status document onto the shared ScannerStatus model. toScannerStatus copies
 * the version, parses the scanner state, maps the ADF state string through a fixed table, and
 * converts state reasons and jobs, each job carrying its own state and reasons. Reason texts that
 * do not match an enum value are dropped rather than failing, and null lists become empty lists.
 * getAuthenticationRequiredStatus builds a status with only the scanner state set.
 */
package org.calnolin.scan.library.escl.converters;

import static com.annimon.stream.Collectors.toList;
import static com.annimon.stream.Stream.ofNullable;
import static org.calnolin.scan.library.shared.helpers.EnumUtils.checkedParsedValue;

import com.annimon.stream.Optional;

import java.util.List;

import org.calnolin.scan.library.escl.models.ESCLScannerStatus;
import org.calnolin.scan.library.escl.models.EsclJobInfo;
import org.calnolin.scan.library.escl.models.EsclJobStateReason;
import org.calnolin.scan.library.escl.models.StateReason;
import org.calnolin.scan.library.shared.models.JobInfo;
import org.calnolin.scan.library.shared.models.JobState;
import org.calnolin.scan.library.shared.models.JobStateReason;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;

public class EsclScannerStatusConverter {

    /**
     * Scanner and job states are parsed by ScannerState.parseString and JobState.parseString; a
     * null ADF state maps to EMPTY.
     */
    public static ScannerStatus toScannerStatus(ESCLScannerStatus esclScannerStatus) {
        ScannerStatus scannerStatus = new ScannerStatus();
        scannerStatus.setVersion(esclScannerStatus.Version);
        scannerStatus.setScannerState(ScannerState.parseString(esclScannerStatus.State));
        scannerStatus.setAdfState(fromEsclString(esclScannerStatus.AdfState));
        scannerStatus.setStateReasons(parseScannerStateReasons(esclScannerStatus.StateReasons));
        scannerStatus.setJobs(parseJobs(esclScannerStatus.Jobs));
        return scannerStatus;
    }

    /**
     * Only the scanner state is set; version, ADF state, reasons and jobs keep the ScannerStatus
     * constructor's defaults.
     */
    public static ScannerStatus getAuthenticationRequiredStatus() {
        ScannerStatus scannerStatus = new ScannerStatus();
        scannerStatus.setScannerState(ScannerState.AUTHENTICATION_REQUIRED);
        return scannerStatus;
    }

    private static List<JobInfo> parseJobs(List<EsclJobInfo> jobInfos) {
        // No job is filtered out, whatever its state parses to; a null list gives an empty list.
        return ofNullable(jobInfos)
                .map(EsclScannerStatusConverter::convertToJobInfo)
                .collect(toList());
    }

    private static JobInfo convertToJobInfo(EsclJobInfo esclJobInfo) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setJobUri(esclJobInfo.JobUri);
        jobInfo.setJobUuid(esclJobInfo.JobUuid);
        jobInfo.setJobState(JobState.parseString(esclJobInfo.JobState));
        jobInfo.setJobStateReasons(parseJobStateReasons(esclJobInfo.JobStateReasons));
        return jobInfo;
    }

    // A missing state means an empty ADF; unknown states are treated as loaded
    private static ScannerStatus.AdfState fromEsclString(final String esclAdfState) {
        if (esclAdfState == null) {
            return ScannerStatus.AdfState.EMPTY;
        }

        switch (esclAdfState) {
            // Matching is exact and case-sensitive, as a String switch compares with equals.
            case "ScannerAdfJam" :                      return ScannerStatus.AdfState.JAM;
            case "ScannerAdfDuplexPageTooLong" :        return ScannerStatus.AdfState.DUPLEX_PAGE_TOO_LONG;
            case "ScannerAdfHatchOpen" :                return ScannerStatus.AdfState.HATCH_OPEN;
            case "ScannerAdfMispick" :                  return ScannerStatus.AdfState.MISPICK;
            case "ScannerAdfEmpty" :                    return ScannerStatus.AdfState.EMPTY;
            case "ScannerAdfMultipickDetected" :        return ScannerStatus.AdfState.MULTIPICK_DETECTED;
            case "ScannerAdfProcessing" :               return ScannerStatus.AdfState.PROCESSING;
            case "ScannerAdfInputTrayFailed" :          return ScannerStatus.AdfState.INPUT_TRAY_FAILED;
            case "ScannerAdfDuplexPageTooShort" :       return ScannerStatus.AdfState.DUPLEX_PAGE_TOO_SHORT;
            case "ScannerAdfLoaded" :                   return ScannerStatus.AdfState.LOADED;
            case "ScannerAdfInputTrayOverloaded" :      return ScannerStatus.AdfState.INPUT_TRAY_OVERLOADED;

            // Any other string, such as a state name this table lacks, is reported as LOADED
            // rather than causing an error.
            default :                                   return ScannerStatus.AdfState.LOADED;
        }

    }

    private static List<ScannerStatus.StateReason> parseScannerStateReasons(List<StateReason> esclStateReasons) {
        // Reason texts that checkedParsedValue cannot map are filtered out, so the list holds only
        // recognised reasons.
        return ofNullable(esclStateReasons)
                .map(stateReason -> checkedParsedValue(stateReason.text, ScannerStatus.StateReason.class))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toList());
    }

    private static List<JobStateReason> parseJobStateReasons(List<EsclJobStateReason> esclJobStateReasons) {
        // The same filtering is applied to job state reasons, once per job from convertToJobInfo.
        return ofNullable(esclJobStateReasons)
                .map(jobStateReason -> checkedParsedValue(jobStateReason.text, JobStateReason.class))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toList());
    }
}
