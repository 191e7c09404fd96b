/*
 * Wrapper for the region list. The inline list writes each ScanRegion directly under ScanRegions
 * with no extra list element, and the optional MustHonor attribute in pwg is omitted when null.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
@Root(name = "ScanRegions")
public class ScanRegions {

    @ElementList(inline = true)
    public List<ScanRegion> ScanRegions;

    @Attribute(required = false)
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public Boolean MustHonor;
}
