/*
 * Groups a fixed port, service name and mDNS service type as constants.
 */
package org.calnolin.scan.library.discovery;

public class JmdnsUtil {
    public static final int PORT = 1234;
    public static final String SERVICE_NAME = "AppName";
    public static final String SERVICE_TYPE = "_http._tcp.local";
}
