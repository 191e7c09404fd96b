/*
 * One job entry in the scanner status: identifiers, image counters, job state with its reasons,
 * and age.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

public class EsclJobInfo {
    public String JobUri;
    public String JobUuid;
    public int ImagesCompleted;
    public int ImagesToTransfer;
    public String JobState;
    public List<EsclJobStateReason> JobStateReasons;
    public long Age;
}
