/*
 * Mutable description of a scan job: its URI, its UUID, its state and the reasons behind that
 * state, with equals and hashCode over all four fields.
 */
package org.calnolin.scan.library.shared.models;

import java.util.List;
import java.util.Objects;

public class JobInfo {

    private String jobUri;
    private String jobUuid;
    private JobState jobState;
    private List<JobStateReason> jobStateReasons;

    public String getJobUri() {
        return jobUri;
    }

    public void setJobUri(String jobUri) {
        this.jobUri = jobUri;
    }

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }

    public JobState getJobState() {
        return jobState;
    }

    public void setJobState(JobState jobState) {
        this.jobState = jobState;
    }

    public List<JobStateReason> getJobStateReasons() {
        return jobStateReasons;
    }

    public void setJobStateReasons(List<JobStateReason> jobStateReasons) {
        this.jobStateReasons = jobStateReasons;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JobInfo jobInfo = (JobInfo) o;
        // jobState is an enum, so == is enough. Objects.equals tolerates nulls, and the reason
        // lists match only when they hold equal elements in the same order.
        return Objects.equals(jobUri, jobInfo.jobUri)
                && Objects.equals(jobUuid, jobInfo.jobUuid)
                && jobState == jobInfo.jobState
                && Objects.equals(jobStateReasons, jobInfo.jobStateReasons);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. Every field has a setter, so changing one after the
        // object becomes a HashSet entry or HashMap key leaves it under a stale hash.
        return Objects.hash(jobUri, jobUuid, jobState, jobStateReasons);
    }

}
