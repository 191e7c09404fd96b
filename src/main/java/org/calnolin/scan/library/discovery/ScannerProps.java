/*
 * Discovers a scanner's eSCL and secure eSCL services over multicast DNS and turns them into two
 * ConnectionSettings, one for HTTP and one for HTTPS. discoverScannerProps asks JmdnsHelper for
 * service infos of both types. For each service it builds a URL from an address chosen by
 * getDefaultHost and the service's port, then stores that URL with the "rs" and "representation"
 * TXT properties. Results live in fields that later calls overwrite but never clear, and the
 * getters read them afterwards. setDummyData instead fills both settings from the group owner
 * address given to the constructor.
 */
package org.calnolin.scan.library.discovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.support.ServiceType;

import timber.log.Timber;

/**
 * This class runs a Bonjour search that finds the eSCL services of a scanner
 * and initializes the connection settings for them.
 **/
public class ScannerProps {
    /**
     * TXT values from the last processed service; valPropRS is shared by both branches, so it
     * holds whichever eSCL or secure eSCL service came last.
     */
    private String valPropRS = null;
    private String valPropTY = null;
    /**
     * Set only from the "vers" property of a secure eSCL service; stays null if none was
     * processed.
     */
    private String versionScanner = null;

    private ConnectionSetting csHTTP = null;
    private ConnectionSetting csHTTPS = null;

    /**
     * Used only by setDummyData; discoverScannerProps takes its own host argument instead.
     */
    private String ipAddrGroupOwner = null;
    private Version calnolinCertifiedScan;

    public ScannerProps(String groupOwner) {
        this.ipAddrGroupOwner = groupOwner;
    }

    public String getVersionScanner() {
        return versionScanner;
    }

    public ConnectionSetting getConnectionSettingHTTP() {
        return csHTTP;
    }

    public ConnectionSetting getConnectionSettingHTTPS() {
        return csHTTPS;
    }

    /**
     * Discovers the eSCL services on the given host via Bonjour and initializes
     * the HTTP and HTTPS connection settings of this class.
     *
     * @param groupOwner The GroupOwner address.
     * @return true if at least one connection setting was found.
     */
    public boolean discoverScannerProps(String groupOwner) {
        List<String> serviceTypes = new ArrayList<>();
        serviceTypes.add(String.valueOf(ServiceType.ESCL));
        serviceTypes.add(String.valueOf(ServiceType.ESCLS));

        Map<String, ServiceInfo[]> mapServiceInfo =
                new JmdnsHelper().discoverJmdnsServiceInfo(groupOwner, serviceTypes);

        // Services are walked in map order, so when several services of one type appear, the last
        // one to reach its branch replaces csHTTP or csHTTPS.
        for (ServiceInfo[] serviceInfos : mapServiceInfo.values()) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                String typeService = serviceInfo.getType();
                Timber.d("Processing typeService [%s]", typeService);
                // Runs for every service, including ones skipped below, so the version property
                // from any found service counts.
                setCalnolinCertifiedScan(serviceInfo);
                ServiceType serviceType = ServiceType.stringToType(typeService);
                // The URL is built before the type check. A service with no host address throws
                // IllegalArgumentException here, even if its type would be skipped, and the
                // service is then skipped.
                // HttpUrl.Builder also rejects ports outside 1..65535, so a reported port of 0
                // throws and is skipped the same way.
                final HttpUrl url;
                try {
                    // The scheme comes from the parsed type: secure eSCL or IPPS get https, every
                    // other type gets http.
                    url = new HttpUrl.Builder()
                            .scheme(serviceType == ServiceType.ESCLS || serviceType == ServiceType.IPPS ? "https" : "http")
                            .host(getDefaultHost(serviceInfo))
                            .port(serviceInfo.getPort())
                            .build();
                } catch (IllegalArgumentException e) {
                    Timber.e(e, "Skipping service [%s]", typeService);
                    continue;
                }

                // The branches compare the raw type string with each constant's string form, not
                // the parsed serviceType; a type matching neither is logged and stored nowhere.
                if (typeService.equals(String.valueOf(ServiceType.ESCL))) {
                    valPropRS = serviceInfo.getPropertyString("rs");
                    Timber.d("prop - [%s] = '%s'", "rs", valPropRS);

                    int port = serviceInfo.getPort();
                    Timber.d("url = '%s', port='%d'", url, port);

                    Timber.d("csHTTP = '%s'", String.format("%s/%s", url, valPropRS));
                    String representation = serviceInfo.getPropertyString("representation");
                    if (valPropRS != null || port != 0) {
                        csHTTP = new ConnectionSetting(url, representation, valPropRS);
                        Timber.d("csHTTP = %s", csHTTP.toString());
                    }
                } else if (typeService.equals(String.valueOf(ServiceType.ESCLS))) {
                    valPropTY = serviceInfo.getPropertyString("ty");
                    Timber.d("prop - [%s] = '%s'", "ty", valPropTY);

                    versionScanner = serviceInfo.getPropertyString("vers");
                    Timber.d("versionScanner = '%s'", versionScanner);

                    valPropRS = serviceInfo.getPropertyString("rs");
                    Timber.d("prop - [%s] = '%s'", "rs", valPropRS);

                    int port = serviceInfo.getPort();
                    Timber.d("url = '%s', port='%d'", url, port);

                    Timber.d("cs = '%s'", String.format("%s/%s", url, valPropRS));
                    String representation = serviceInfo.getPropertyString("representation");
                    if (valPropRS != null || port != 0) {
                        csHTTPS = new ConnectionSetting(url, representation, valPropRS);
                        Timber.d("csHTTPS = %s", csHTTPS.toString());
                    }
                } else {
                    Timber.e("Service type name is not appropriate.");
                }
            }
        }

        // The fields are not reset at the start, so a setting left by an earlier call or by
        // setDummyData also makes this return true.
        if (csHTTP == null && csHTTPS == null) {
            Timber.e("Unable to find the services via Bonjour!!!");
            return false;
        }

        return true;
    }

    /**
     * Prefers the first IPv4 address, then the first IPv6 address, then the first raw host address
     * string; the exception is caught in discoverScannerProps, which skips that service.
     */
    private static String getDefaultHost(ServiceInfo serviceInfo) {
        if (serviceInfo.getInet4Addresses().length > 0) {
            return serviceInfo.getInet4Addresses()[0].getHostAddress();
        } else if (serviceInfo.getInet6Addresses().length > 0) {
            return serviceInfo.getInet6Addresses()[0].getHostAddress();
        } else if (serviceInfo.getHostAddresses().length > 0) {
            return serviceInfo.getHostAddresses()[0];
        } else {
            throw new IllegalArgumentException("Service has no host set:" + serviceInfo);
        }
    }

    /**
     * Fills both settings with fixed ports 80 and 443 on the constructor's group owner address, an
     * empty representation list and no "rs" path, overwriting any discovered values.
     */
    public void setDummyData() {
        csHTTP = new ConnectionSetting(
                HttpUrl.parse("http://" + ipAddrGroupOwner + ":80"),
                Collections.<String>emptyList(),
                null);
        csHTTPS = new ConnectionSetting(
                HttpUrl.parse("https://" + ipAddrGroupOwner + ":443"),
                Collections.<String>emptyList(), null);
    }

    public Version getCalnolinCertifiedScan() {
        return calnolinCertifiedScan;
    }

    /**
     * Scans the property names for an exact match and parses only the first one found; when the
     * service lacks it, the field keeps any earlier value.
     */
    private void setCalnolinCertifiedScan(ServiceInfo serviceInfo) {
        final String propCalnolinScan = "calnolin-certified-scan";
        final Enumeration<String> serviceInfoPropertyNames = serviceInfo.getPropertyNames();

        while (serviceInfoPropertyNames.hasMoreElements()) {
            final String element = serviceInfoPropertyNames.nextElement();

            if (element.equals(propCalnolinScan)) {
                calnolinCertifiedScan = Version.fromString(serviceInfo.getPropertyString(element));
                break;
            }

        }

    }
}
