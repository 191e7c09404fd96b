/*
 * A job's state, its state message and its list of state reasons.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.util.List;

public class IPPJobStatus {

    public String JobState;
    public String JobStateMessage;
    public List <String> JobStateReasons;
}
