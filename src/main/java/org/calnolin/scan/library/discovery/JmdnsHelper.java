/*
 * Wraps JmDNS to query services through one given local address. Every query method creates its
 * own JmDNS instance and closes it in finally, so no instance outlives a call. The map-returning
 * method groups services by type once any of them advertises a non-empty "rs" record, retrying
 * with a longer timeout. The two array-returning methods list service names and log each service
 * through dumpServiceInfo. They share the serviceNames field and return null both when nothing was
 * found and after an IOException.
 */
package org.calnolin.scan.library.discovery;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import timber.log.Timber;

public class JmdnsHelper {
    /**
     * Overwritten by each name-listing call and set to null after an IOException, so it holds only
     * the latest result.
     */
    private String[] serviceNames = null;
    /**
     * Timeout for the first JmDNS.list attempt per type in the multi-type method; later attempts
     * use RETRY_TIMEOUT.
     */
    private int timeoutDiscoveryMS = 3000;

    /**
     * Total list attempts per type, including the first.
     */
    private final int RETRY_MAX = 2;
    private final int RETRY_TIMEOUT = 6000;

    public void setTimeoutDiscoveryMS(int timeout) {
        timeoutDiscoveryMS = timeout;
    }

    /**
     * Logs the service's identity, port, protocol, domain, every TXT property, every host address
     * and every URL at debug level.
     */
    public void dumpServiceInfo(ServiceInfo serviceInfo) {
        Timber.d("si.name=%s, app=%s", serviceInfo.getName(), serviceInfo.getApplication());
        Timber.d("si.subType=%s, nice=%s", serviceInfo.getSubtype(), serviceInfo.getNiceTextString());
        Timber.d("si.name=%d, prot=%s", serviceInfo.getPort(), serviceInfo.getProtocol());
        Timber.d("si.domain=%s, addr.len=%s", serviceInfo.getDomain(), serviceInfo.getHostAddresses().length);
        Timber.d("si.key=%s, type=%s", serviceInfo.getKey(), serviceInfo.getTypeWithSubtype());
        String[] urls = serviceInfo.getURLs();
        String[] addrs = serviceInfo.getHostAddresses();

        Enumeration<String> propertyNames = serviceInfo.getPropertyNames();
        while(propertyNames.hasMoreElements()) {
            String nextProp = propertyNames.nextElement();
            Timber.d("prop - [%s] = '%s'", nextProp, serviceInfo.getPropertyString(nextProp));
        }

        for (int x = 0; x < addrs.length; x++) {
            Timber.d("addrs - %s", addrs[x]);
        }

        for (int x = 0; x < urls.length; x++) {
            Timber.d("url - %s", urls[x]);
        }
    }

    public Map<String,ServiceInfo[]> discoverJmdnsServiceInfo(String hostAddr, List<String> types) {
        // Only types where a usable service was seen become keys; a type that never matches is
        // absent rather than mapped to an empty array.
        Map<String,ServiceInfo[]> m2 = new HashMap<>(2);
        JmDNS jmdns = null;

        try {
            final String hostId = "p2pServices";
            jmdns = JmDNS.create(InetAddress.getByName(hostAddr), hostId);
            for (String type : types) {
                int timeout = timeoutDiscoveryMS;
                int retry = RETRY_MAX;

                // With the defaults, the first attempt waits 3000 ms; if no service has a
                // non-empty "rs", a second attempt waits 6000 ms, and then the type is abandoned.
                while (retry > 0) {
                    ServiceInfo[] infos = jmdns.list(type, timeout);
                    for (ServiceInfo info : infos) {
                        if (info.getPropertyString("rs") != null && !info.getPropertyString("rs").isEmpty()) {
                            // The whole array is stored, including services without "rs"; break
                            // stops scanning it, and the containsKey check below ends the retries.
                            m2.put(type, infos);
                            break;
                        }
                    }
                    if (m2.containsKey(type)) {
                        break;
                    }
                    timeout = RETRY_TIMEOUT;
                    retry--;
                }
            }
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            Timber.e(ioe, "discoverJmdnsServiceInfo.Error in jmDNS!!!!");
        }
        finally
        {
            // A failure while closing is only printed and does not change the returned map.
            try {
                if(jmdns!= null) {
                    jmdns.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return m2;
    }

    public String[] discoverJmdnsServiceInfo(String hostAddr, String type) {
        JmDNS jmdns = null;

        try {
            final String hostId = "hostname";

            Map<String,ServiceInfo[]> m1 = new HashMap<>(5);
            jmdns = JmDNS.create(InetAddress.getByName(hostAddr), hostId);
            // This single list call uses the JmDNS default timeout, with no retry.
            ServiceInfo[] infos = jmdns.list(type);
            // Reallocated on each call, so its length equals the number of services found.
            serviceNames = new String[infos.length];

            m1.put(type, infos);

            for (int x = 0; x < infos.length; x++) {
                dumpServiceInfo(infos[x]);
            }

            Timber.i("infos.length - %d", infos.length) ;

             for (int x = 0; x < infos.length; x++)
            {
                serviceNames[x] = infos[x].getName() ;
                Timber.i("discoverJmdnsService");
            }
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            Timber.e(ioe, "Error in jmDNS!!!!");
            serviceNames = null;
        }
        finally
        {
            try {
                if(jmdns!= null) {
                    jmdns.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        // An empty result is reported as null, the same as a failure.
        return serviceNames !=  null && serviceNames.length > 0 ? serviceNames : null ;
    }
    /**
     * Lists names under the fixed type "_http._tcp.local" and separately logs every service
     * grouped by the "_uscan._tcp.local." subtype; only the names from the first list are
     * returned.
     */
    public String[] discoverJmdnsService(String hostAddr)
    {
        JmDNS jmdns = null;

        try {
            final String hostAddr1 = "10.1.12.128";
            InetAddress.getByName(hostAddr1);
            final String type1 = "_http._tcp.local";

            final String hostId = "hostname";

            jmdns = JmDNS.create(InetAddress.getByName(hostAddr), hostId);
            ServiceInfo[] infos = jmdns.list(  type1 );
            serviceNames = new String[infos.length];

             Map<String,ServiceInfo[]> m2 = jmdns.listBySubtype("_uscan._tcp.local.");

            Timber.i("m2.size - %d", m2.size());

            for (int x = 0; x < m2.size(); x++)
            {
                Timber.i("m2.values.size - %d", m2.values().size());
            }

            Iterator<Map.Entry<String, ServiceInfo[] >> iterator = m2.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, ServiceInfo[] > entry = iterator.next();

                ServiceInfo[] items1 = entry.getValue();

                for (int x = 0; x < items1.length; x++)
                {
                    dumpServiceInfo(items1[x]);
                }
            }

            Timber.i("infos.length - %d", infos.length) ;

             for (int x = 0; x < infos.length; x++)
            {
                serviceNames[x] = infos[x].getName() ;
                Timber.i("discoverJmdnsService");
            }
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            serviceNames = null;
        }
        finally
        {
            try {
                if(jmdns!= null) {
                    jmdns.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return serviceNames !=  null && serviceNames.length > 0 ? serviceNames : null ;
    }
}
