/*
 * Mapped scanner status: a version read through VersionConverter, feeder and overall state
 * strings, state reason texts and a list of job entries.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

import org.calnolin.scan.library.escl.converters.VersionConverter;
import org.calnolin.scan.library.shared.models.Version;
import org.simpleframework.xml.convert.Convert;

public class ESCLScannerStatus {

    @Convert(VersionConverter.class)
    public Version Version;
    public String AdfState;
    public String State;
    public List<StateReason> StateReasons;
    public List<EsclJobInfo> Jobs;
}
