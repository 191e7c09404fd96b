/*
 * Job lifecycle states, with a lenient parser from status text.
 */
package org.calnolin.scan.library.shared.models;

import com.annimon.stream.Stream;

import java.util.Arrays;

public enum JobState {
    OTHER,
    UNKNOWN,
    ABORTED,
    CANCELED,
    COMPLETED,
    PENDING,
    PENDING_HELD,
    PROCESSING,
    PROCESSING_STOPPED;

    /**
     * Matches names ignoring case, so "pending_held" gives PENDING_HELD; null or unmatched text,
     * such as "pending-held", gives UNKNOWN.
     */
    public static JobState parseString(String status) {
        return
                Stream.of(Arrays.asList(JobState.values()))
                        .filter(jobState -> jobState.name().equalsIgnoreCase(status))
                        .findFirst().orElse(UNKNOWN);
    }

}
