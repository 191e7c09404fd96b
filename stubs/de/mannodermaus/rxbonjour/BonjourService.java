// Stand-in for RxBonjour's BonjourService (not served by any registry): one mDNS service as
// jmdns resolved it, with its type (trailing dot included), name, port, TXT records and hosts.
package de.mannodermaus.rxbonjour;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

public final class BonjourService {
    private final String type;
    private final String name;
    private final int port;
    private final Map<String, String> txtRecords = new HashMap<>();
    private final Inet4Address v4Host;
    private final List<Inet6Address> v6Host;
    private final InetAddress host;

    public BonjourService(ServiceInfo info) {
        type = info.getType();
        name = info.getName();
        port = info.getPort();
        for (String key : Collections.list(info.getPropertyNames())) {
            txtRecords.put(key, info.getPropertyString(key));
        }
        Inet4Address[] v4 = info.getInet4Addresses();
        v4Host = v4.length > 0 ? v4[0] : null;
        v6Host = Arrays.asList(info.getInet6Addresses());
        InetAddress[] all = info.getInetAddresses();
        host = all.length > 0 ? all[0] : null;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    public Inet4Address getV4Host() {
        return v4Host;
    }

    public List<Inet6Address> getV6Host() {
        return v6Host;
    }

    public InetAddress getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "BonjourService{" + name + ", " + type + ", " + host + ":" + port + ", " + txtRecords + "}";
    }
}
