/*
 * Maps each kind of network service to its DNS-SD service type string and back, and tells which
 * kinds are secure or IPP. stringToType and toString use the same strings, so they round-trip for
 * every constant; UNKNOWN maps to "" and back.
 */
package org.calnolin.scan.library.shared.support;

public enum ServiceType
{
    UNKNOWN,
    IPPS,
    ESCLS,
    ESCL,
    IPP;

    private static final String IPPS_SERVICE_TYPE = "_ipps._tcp.local.";
    private static final String ESCLS_SERVICE_TYPE = "_uscans._tcp.local.";
    private static final String ESCL_SERVICE_TYPE = "_uscan._tcp.local.";
    private static final String IPP_SERVICE_TYPE = "_ipp._tcp.local.";

    /**
     * Matching is exact and case-sensitive: a wrong case or a missing trailing dot gives UNKNOWN,
     * and so does null.
     */
    public static ServiceType stringToType(String input)
    {
        if (input == null)
            return UNKNOWN;

        switch (input)
        {
            case IPPS_SERVICE_TYPE:
                return IPPS;

            case ESCLS_SERVICE_TYPE:
                return ESCLS;

            case ESCL_SERVICE_TYPE:
                return ESCL;

            case IPP_SERVICE_TYPE:
                return IPP;

            default:
                return UNKNOWN;
        }
    }

    /**
     * Matches the constant name, not the service string, ignoring case: "escls" gives ESCLS, while
     * "_uscans._tcp.local." or null gives UNKNOWN.
     */
    public static ServiceType parseNameString(String input)
    {
        for(ServiceType serviceType : ServiceType.values())
            if(serviceType.name().equalsIgnoreCase(input))
                return serviceType;
        return UNKNOWN;
    }

    public boolean isSecure()
    {
        return this == ESCLS || this == IPPS;
    }

    public boolean isIpp()
    {
        return this == IPP || this == IPPS;
    }

    /**
     * Because this is overridden, code that needs "IPPS" rather than the service string must use
     * name(), as parseNameString does.
     */
    @Override
    public String toString()
    {
        switch (this)
        {
            case ESCL:
                return ESCL_SERVICE_TYPE;
            case ESCLS:
                return ESCLS_SERVICE_TYPE;
            case IPP:
                return IPP_SERVICE_TYPE;
            case IPPS:
                return IPPS_SERVICE_TYPE;
            default:
                return "";
        }
    }
}
