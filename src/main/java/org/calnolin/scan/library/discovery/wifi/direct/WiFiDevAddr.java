package org.calnolin.scan.library.discovery.wifi.direct;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import timber.log.Timber;

// Local addresses of the Wi-Fi Direct connection
public class WiFiDevAddr
{
  /**
   * The IPv4 address of this device on its Wi-Fi Direct (p2p) network interface, or null when no
   * such interface has one.
   */
  public static String getAddrIP_WiFiDirect() {
    try {
      for (NetworkInterface networkInterface :
          Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (networkInterface.getName().contains("p2p")) {
          for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
            if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
              return inetAddress.getHostAddress();
          }
        }
      }
    } catch (SocketException ex) {
      Timber.e(ex, "Error in getAddrIP_WiFiDirect");
    }
    return null;
  }
}
