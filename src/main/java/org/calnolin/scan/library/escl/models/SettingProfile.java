/*
 * One setting profile, with optional ref, id and name attributes. It lists supported resolutions,
 * keeps color modes, formats and content types as sets, and keeps rendering, color space and CCD
 * entries as lists.
 */
package org.calnolin.scan.library.escl.models;

import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

@Default(required = false)
public class SettingProfile {

    @Attribute(required = false)
    public String ref;
    @Attribute(required = false)
    public String id;
    /**
     * The field is named myName but maps to the XML attribute "name".
     */
    @Attribute(name = "name", required = false)
    public String myName;
    /**
     * Inline with this entry name, so each SupportedResolutions element sits directly inside the
     * profile without a wrapper element.
     */
    @ElementList(entry = "SupportedResolutions", inline = true)
    public List<SupportedResolutions> SupportedResolutions;
    public Set<ColorMode> ColorModes;
    public Set<Format> DocumentFormats;
    public Set<EsclContentType> ContentTypes;
    public List<BinaryRendering> BinaryRenderings;
    public List<ColorSpace> ColorSpaces;
    public List<CcdChannel> CcdChannels;

}
