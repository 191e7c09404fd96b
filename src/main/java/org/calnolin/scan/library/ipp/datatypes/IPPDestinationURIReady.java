/*
 * One ready destination URI with its name, info and whether it is a directory.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPDestinationURIReady {
    public Boolean DestinationIsDirectory;
    public String DestinationURI        = null;
    public String DestinationName       = null;
    public String DestinationInfo       = null;
}
