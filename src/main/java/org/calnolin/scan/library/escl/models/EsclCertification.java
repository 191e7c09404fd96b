/*
 * One entry of the capabilities' certification list, holding a name and a version read through
 * VersionConverter.
 */
package org.calnolin.scan.library.escl.models;

import org.calnolin.scan.library.escl.converters.VersionConverter;
import org.calnolin.scan.library.shared.models.Version;
import org.simpleframework.xml.convert.Convert;

public class EsclCertification {

    @Convert(VersionConverter.class)
    public Version Version;
    public String Name;
}
