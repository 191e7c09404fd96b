/*
 * One region written inside ScanRegions. All five elements are in the pwg namespace and follow the
 * declared order, in which Height comes before Width. Every element is required, so Height and
 * Width must be set before writing.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = {"Height", "ContentRegionUnits", "Width", "XOffset", "YOffset"})
@Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
@Root(name = "ScanRegion")
public class ScanRegion {

    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public Integer Height;

    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public String ContentRegionUnits;

    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public Integer Width;

    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public Integer XOffset;

    @Element
    @Namespace(reference = "http://www.pwg.org/schemas/2010/12/sm", prefix = "pwg")
    public Integer YOffset;

    {
        // The initializer presets the units and sets both offsets to zero, so callers only need to
        // supply Height and Width. For example, an 8.5 inch wide area is 8.5 × 300 = 2550 in these
        // units.
        ContentRegionUnits = "escl:ThreeHundredthsOfInches";
        XOffset = YOffset = 0;
    }

    // Lists every field, including nulls, which makes unset sizes visible in logs.
    @Override
    public String toString() {
        return "ScanRegion{" +
                "Height=" + Height +
                ", ContentRegionUnits='" + ContentRegionUnits + '\'' +
                ", Width=" + Width +
                ", XOffset=" + XOffset +
                ", YOffset=" + YOffset +
                '}';
    }
}
