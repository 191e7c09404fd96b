/*
 * XML namespace prefixes and URIs for eSCL and PWG scan elements, plus the eSCL protocol version,
 * parsed once into a Version.
 */
package org.calnolin.scan.library.escl;

import org.calnolin.scan.library.shared.models.Version;

public class ESCLConstants {

    public static final String ESCL_NS = "scan";
    public static final String ESCL_NS_REF = "http://schemas.hp.com/imaging/escl/2011/05/03";

    public static final String PWG_NS = "pwg";
    public static final String PWG_NS_REF = "http://www.pwg.org/schemas/2010/12/sm";

    public static final Version VERSION = Version.fromString("2.6");
}
